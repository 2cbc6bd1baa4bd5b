/*
 * Fetches account info by posting the uid to the user-info URL, then parses the single response
 * into both the user and its bind list. On success the listener gets onSuccess before
 * onSuccessBindInfo, so a view can rely on the user being set when the bind list arrives. A
 * request failure reports a fixed message together with the exception.
 */
package com.velrelor.ibobarfm.my.model;

import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.json.BindInfoBean;
import com.velrelor.ibobarfm.json.UserBean;
import com.velrelor.ibobarfm.my.UserJsonUtils;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserinfoModelImpl implements UserinfoModel{
    private static final String TAG ="UserinfoModelImpl";


    @Override
    public void loadUserinfo(String result, String uid, final OnLoadUserInfoListener listener) {

        Map<String,Object> param = new HashMap<>();
        param.put("uid", uid);
        OkHttpUtils.ResultCallback<String> loadUserCallback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                    UserBean userBean = UserJsonUtils.readJsonUserListBeans(response,"info");
                // This is null when the response has no "info_detal" key.
                List<BindInfoBean> bindInfoBeans = UserJsonUtils.readJsonBinInfoListBeans(response,"info_detal");
                listener.onSuccess(userBean);
                listener.onSuccessBindInfo(bindInfoBeans);
            }

            @Override
            public void onFailure(Exception e) {
                listener.onFailure("load news detail info failure.", e);
            }
        };
        OkHttpUtils.post(Urls.ACCOUNT_USER_INFO, loadUserCallback,param);
    }
}
