// edit_pass {uid, old_pass, new_pass} -> {"result":1 changed|0 old password wrong|3 new same as old|other: fail}
package com.velrelor.ibobarfm.my.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.Urls;

/**
 * 修改密码：旧密码和两次新密码，成功后关闭ChangePswActivity。
 */
public class ChangePswFragment extends AccountFormFragment {
    private EditText mEdtOldPsw, mEdtPsw, mEdtPsw2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_psw, container, false);
        mEdtOldPsw = view.findViewById(R.id.changepsw_old_edit);
        mEdtPsw = view.findViewById(R.id.changepsw_new_edit);
        mEdtPsw2 = view.findViewById(R.id.changepsw_new2_edit);
        view.findViewById(R.id.changepsw_confirm_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The first new password is read once and serves both as the value the repeat field must
        // match and as the value sent.
        String psw = mEdtPsw.getText().toString();
        // Only the repeat field gets the first password as its second argument; the other two pass
        // null. All three checks run before ready sees their results.
        if (ready(checkPsw(mEdtPsw2, psw), checkPsw(mEdtPsw, null), checkPsw(mEdtOldPsw, null))) {
            doChangePsw(mEdtOldPsw.getText().toString(), psw);
        }
    }

    private void doChangePsw(String oldPsw, String psw) {
        // Both passwords are sent exactly as typed, without trimming, so spaces are part of the
        // password.
        post(Urls.ACCOUNT_CHANGE_PSW, params("uid", MainApplication.getInstance().mUserId, "old_pass", oldPsw,
                "new_pass", psw), (result, json) -> {
            // 最后一对：其他result都提示修改失败
            toast(result, 1, R.string.acc_changepsw_success, 0, R.string.psw_error,
                    3, R.string.changepsw_oldpsw_same, result, R.string.acc_changepsw_fail);
            // Result 1 closes the host activity; on any other result the fields stay as typed for
            // another try.
            if (result == 1) {
                getActivity().finish();
            }
        });
    }
}
