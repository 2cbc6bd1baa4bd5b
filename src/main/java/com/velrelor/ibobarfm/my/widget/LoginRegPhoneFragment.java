/*
 * Runs the shared account-check and register flow with login_type set to "phone".
 */
package com.velrelor.ibobarfm.my.widget;

/**
 * 手机登录/注册第一步：流程同LoginRegEmailFragment，帐号为手机号，已存在的去LoginPhoneFragment。
 */
public class LoginRegPhoneFragment extends LoginRegEmailFragment {

    public LoginRegPhoneFragment() {
        mType = "phone";
    }
}
