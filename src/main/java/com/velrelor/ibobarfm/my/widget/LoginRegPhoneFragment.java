// Same requests as LoginRegEmailFragment with login_type "phone": verify_acount_be {login_name, login_type} -> {"result":1 exists|0 not registered}; phone_code {phone, k:"1"} -> {"result":1|0|2|3}; register {login_name, login_pass, code, login_type} -> {"result":1,"uid_info":{"uid"}} | 0 | 4 | 5 | 7
package com.velrelor.ibobarfm.my.widget;

/**
 * 手机登录/注册第一步：流程同LoginRegEmailFragment，帐号为手机号，已存在的去LoginPhoneFragment。
 */
public class LoginRegPhoneFragment extends LoginRegEmailFragment {

    public LoginRegPhoneFragment() {
        mType = "phone";
    }
}
