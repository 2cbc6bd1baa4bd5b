// verify_acount_be {login_name, login_type("email"|"phone")} -> {"result":1 exists|0 not registered}; register {login_name, login_pass, code, login_type} -> {"result":1,"uid_info":{"uid":int}} | 0 psw_null | 4 code error | 5 account exists | 7 insert error; show_user_info {uid} -> {"info":{id,img,nickname,status},"info_vip":{vip_end_time,vip_lift_time}}
package com.velrelor.ibobarfm.my.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.Common;
import com.velrelor.ibobarfm.commons.SharedPreManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.json.UserBean;
import com.velrelor.ibobarfm.my.UserJsonUtils;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;

/**
 * 邮箱登录/注册第一步：输入帐号，已存在的去LoginEmailFragment输入密码，未注册的用验证码和密码注册。
 * LoginRegPhoneFragment以mType = "phone"复用这里的流程。
 */
public class LoginRegEmailFragment extends AccountFormFragment {
    private EditText mEdtAccount, mEdtCode, mEdtPsw, mEdtPsw2;
    private Button mBtnNext;
    private View mViewRegister;
    /**
     * Set only when doCheck finds the account unregistered. getCode and doRegister use it rather
     * than the field, which is disabled from then on, so the account cannot change between
     * requesting a code and registering.
     */
    private String mAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_reg_account, container, false);
        mEdtAccount = view.findViewById(R.id.reg_account_edit);
        mBtnNext = view.findViewById(R.id.reg_next_btn);
        mViewRegister = view.findViewById(R.id.reg_register_view);
        mEdtCode = view.findViewById(R.id.reg_code_edit);
        mBtnGetCode = view.findViewById(R.id.reg_get_code_btn);
        mEdtPsw = view.findViewById(R.id.reg_psw_edit);
        mEdtPsw2 = view.findViewById(R.id.reg_psw2_edit);
        mBtnNext.setOnClickListener(this);
        mBtnGetCode.setOnClickListener(this);
        view.findViewById(R.id.reg_register_btn).setOnClickListener(this);

        initAccountEdit(mEdtAccount);
        initToolbar(view, R.string.reg_login_reg_str);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reg_next_btn:
                if (ready(checkAccount(mEdtAccount))) {
                    doCheck(mEdtAccount.getText().toString().trim());
                }
                break;
            case R.id.reg_get_code_btn:
                // The code is requested for mAccount, not for the field text; mAccount stays null
                // until doCheck has found the account unregistered.
                getCode(mAccount, "1", R.string.account_has);
                break;
            case R.id.reg_register_btn:
                String psw = mEdtPsw.getText().toString();
                // Register checks only the passwords and the code, because the account was already
                // checked by the next button and is locked after that.
                if (ready(checkPsw(mEdtPsw, null), checkPsw(mEdtPsw2, psw), checkCode(mEdtCode))) {
                    doRegister(psw, mEdtCode.getText().toString());
                }
                break;
        }
    }

    private void doCheck(final String account) {
        post(Urls.ACCOUNT_CHECK_BE, params("login_name", account, "login_type", mType), (result, json) -> {
            // Result 1 means the account exists. Every other result, not only 0, opens the
            // register form.
            if (result == 1) {
                // 帐号已存在：去输入密码登录
                Fragment login = isPhone(account) ? new LoginPhoneFragment(account) : new LoginEmailFragment(account);
                // The transaction is added to the back stack, so pressing back from the login step
                // returns to this step.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fm_enter, R.anim.fm_exit, R.anim.fm_pop_enter, R.anim.fm_pop_exit)
                        .replace(R.id.frame_mine, login)
                        .addToBackStack("tag")
                        .commit();
            } else {
                // 未注册：显示注册项
                mAccount = account;
                // Locking the field and hiding the next button stop a second check from changing
                // mAccount after a code has been requested.
                mEdtAccount.setEnabled(false);
                mBtnNext.setVisibility(View.GONE);
                mViewRegister.setVisibility(View.VISIBLE);
                mEdtCode.requestFocus();
            }
        });
    }

    private void doRegister(String psw, String code) {
        // login_name is taken from mAccount, the value that doCheck checked.
        post(Urls.ACCOUNT_REGISTER, params("login_name", mAccount, "login_pass", psw, "code", code, "login_type", mType), (result, json) -> {
            toast(result, 1, R.string.register_success, 0, R.string.psw_null, 4, R.string.code_error,
                    5, R.string.account_has, 7, R.string.insert_error);
            if (result == 1) {
                // The uid is read from uid_info only on result 1.
                int uid = json.getJSONObject("uid_info").getInt("uid");
                // The uid is saved to shared preferences under USER_KEY and also set on
                // MainApplication, which getUserInfo then reads.
                new SharedPreManager(getActivity()).saveInt(SharedPreManager.USER_KEY, uid);
                MainApplication.getInstance().mUserId = uid;
                MainApplication.getInstance().mIsReadMsg = true;
                // getUserInfo must run after mUserId is set, because it sends that value as uid.
                getUserInfo();
            }
        });
    }

    /**
     * 注册成功后取用户信息定出isPaid，然后关闭MineActivity（同LoginEmailFragment登录成功）
     */
    private void getUserInfo() {
        OkHttpUtils.post(Urls.ACCOUNT_USER_INFO, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                UserBean user = UserJsonUtils.readJsonUserListBeans(response, "info");
                // The user counts as paid when vip_lift_time is above zero, or else when
                // Common.getIsValidBySystemTime accepts vip_end_time. For example, a vip_lift_time
                // of 0 leaves the result to the end-time check alone.
                MainApplication.getInstance().isPaid = user.getVip_lift_time() > 0
                        || Common.getIsValidBySystemTime(user.getVip_end_time());
                // The reply can arrive after the fragment has left its activity or while the
                // activity is already finishing; then nothing is closed.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure isPaid is cleared and the activity stays open, even though the
                // account is already registered and saved.
                MainApplication.getInstance().isPaid = false;
            }
        }, params("uid", MainApplication.getInstance().mUserId));
    }
}
