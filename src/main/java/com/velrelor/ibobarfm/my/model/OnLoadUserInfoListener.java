/*
 * Callbacks from the user-info model: the parsed user, then its bound logins, or a failure message
 * with its cause.
 */
package com.velrelor.ibobarfm.my.model;

import com.velrelor.ibobarfm.json.BindInfoBean;
import com.velrelor.ibobarfm.json.UserBean;

import java.util.List;

public interface OnLoadUserInfoListener {
    public void onSuccess(UserBean userBean);
    public void onSuccessBindInfo(List<BindInfoBean> bindInfoBeans);

	void onFailure(String msg, Exception e);
}
