// find_pass {login_name, login_pass, code} -> {"result":1 done|0 fail|2 date error|3 same as old password|4 code error}
package com.velrelor.ibobarfm.my.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.Urls;

/**
 * 找回密码：邮箱或手机号收验证码，填新密码。成功后回到上一步。
 */
public class FindPswFragment extends AccountFormFragment {
    /**
     * The two password fields must match. On confirm the account is trimmed, but the password and
     * code are sent as typed.
     */
    private EditText mEdtAccount, mEdtCode, mEdtPsw, mEdtPsw2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_psw, container, false);
        mEdtAccount = view.findViewById(R.id.find_account_edit);
        mEdtCode = view.findViewById(R.id.find_code_edit);
        mBtnGetCode = view.findViewById(R.id.find_get_code_btn);
        mEdtPsw = view.findViewById(R.id.find_psw_edit);
        mEdtPsw2 = view.findViewById(R.id.find_psw2_edit);
        mBtnGetCode.setOnClickListener(this);
        view.findViewById(R.id.find_confirm_btn).setOnClickListener(this);
        initToolbar(view, R.string.acc_find_psw_title);
        return view;
    }

    /** 帐号可为邮箱或手机号 */
    @Override
    boolean isPhone(String account) {
        // Any text that LoginFragment.isEmail does not accept, including a malformed email, is
        // handled as a phone number here.
        return !LoginFragment.isEmail(account);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.find_get_code_btn:
                // Bind and register pass "1" with account_has; this passes "0" with
                // R.string.account_null.
                sendCode(mEdtAccount, "0", R.string.account_null);
                break;
            case R.id.find_confirm_btn:
                String psw = mEdtPsw.getText().toString();
                // The new password is checked first and its repeat second, and all four checks run
                // before ready sees their results.
                if (ready(checkPsw(mEdtPsw, null), checkPsw(mEdtPsw2, psw), checkAccount(mEdtAccount), checkCode(mEdtCode))) {
                    doFindPsw(mEdtAccount.getText().toString().trim(), psw, mEdtCode.getText().toString());
                }
                break;
        }
    }

    private void doFindPsw(String account, String psw, String code) {
        // No uid is sent; the account name and the code are the only identification in this
        // request.
        post(Urls.ACCOUNT_FIND_PSW, params("login_name", account, "login_pass", psw, "code", code), (result, json) -> {
            // Result 3 reuses the change-password message for a new password equal to the old one.
            toast(result, 1, R.string.find_success, 0, R.string.find_fail, 2, R.string.find_date_error,
                    4, R.string.code_error, 3, R.string.changepsw_oldpsw_same);
            if (result == 1) {
                // Popping the back stack returns to the screen that added this fragment. Bind and
                // change password finish the activity instead.
                getFragmentManager().popBackStack();
            }
        });
    }
}
