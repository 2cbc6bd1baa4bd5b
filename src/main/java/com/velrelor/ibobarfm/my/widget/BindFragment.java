// bind_acount {uid, login_name, login_type("email"|"phone"), code} -> {"result":1 bound|0 fail|4 code error|5 account exists}
package com.velrelor.ibobarfm.my.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.Urls;

/**
 * 绑定邮箱或手机号（bindType为"email"或"phone"）：收验证码后提交，成功后关闭BindAcountActivity。
 */
public class BindFragment extends AccountFormFragment {
    /**
     * The fields are set in onCreateView and read again on each click, so confirm submits whatever
     * the account field holds at that moment, trimmed.
     */
    private EditText mEdtAccount, mEdtCode;

    public BindFragment() {
    }

    /**
     * mType, held by the base class, is sent as login_type in doBind, so the caller must pass
     * "email" or "phone"; the no-argument constructor leaves it as the base class sets it.
     */
    public BindFragment(String bindType) {
        mType = bindType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind, container, false);
        mEdtAccount = view.findViewById(R.id.bind_account_edit);
        mEdtCode = view.findViewById(R.id.bind_code_edit);
        mBtnGetCode = view.findViewById(R.id.bind_get_code_btn);
        mBtnGetCode.setOnClickListener(this);
        view.findViewById(R.id.bind_confirm_btn).setOnClickListener(this);
        initAccountEdit(mEdtAccount);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bind_get_code_btn:
                // Requests a code for the typed account; the "1" and R.string.account_has pair is
                // the same one LoginRegEmailFragment uses when registering.
                sendCode(mEdtAccount, "1", R.string.account_has);
                break;
            case R.id.bind_confirm_btn:
                // Java evaluates every argument before ready is called, so both checks run even
                // when the first one fails.
                if (ready(checkCode(mEdtCode), checkAccount(mEdtAccount))) {
                    doBind(mEdtAccount.getText().toString().trim(), mEdtCode.getText().toString());
                }
                break;
        }
    }

    private void doBind(String account, String code) {
        post(Urls.ACCOUNT_BIND, params("uid", MainApplication.getInstance().mUserId, "login_name", account,
                "login_type", mType, "code", code), (result, json) -> {
            // toast takes the result followed by pairs of result code and message to show.
            toast(result, 1, R.string.acc_bind_success, 0, R.string.acc_bind_fail, 4, R.string.code_error,
                    5, R.string.account_has);
            // Only result 1 closes the host activity; on 0, 4 or 5 the fields keep their text so
            // the user can correct them.
            if (result == 1) {
                getActivity().finish();
            }
        });
    }
}
