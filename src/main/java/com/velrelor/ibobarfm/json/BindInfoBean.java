/*
 * Holds one account binding. With no setters, the fields can only be set by whatever builds the
 * object, and they are read through the two getters.
 */
package com.velrelor.ibobarfm.json;

/**
 * 帐号绑定：login_type 为 "email" 或 "phone"，login_name 为绑定的邮箱或手机号
 */
public class BindInfoBean {
    private String login_type;
    private String login_name;

    public String getLogin_type() {
        return login_type;
    }

    public String getLogin_name() {
        return login_name;
    }
}
