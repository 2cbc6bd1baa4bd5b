/*
 * Connects the account view to the user-info model. Loading shows progress, and every model
 * callback hides it before passing the user, the bind list or the failure to the view. The
 * presenter registers itself as the model's listener, so the view receives addUser and then
 * addBindInfo in the order the model delivers them.
 */
package com.velrelor.ibobarfm.my.presenter;

import android.content.Context;

import com.velrelor.ibobarfm.json.BindInfoBean;
import com.velrelor.ibobarfm.json.UserBean;
import com.velrelor.ibobarfm.my.model.OnLoadUserInfoListener;
import com.velrelor.ibobarfm.my.model.UserinfoModel;
import com.velrelor.ibobarfm.my.model.UserinfoModelImpl;
import com.velrelor.ibobarfm.my.view.UserinfoView;

import java.util.List;

public class UserinfoPresenterImpl implements UserinfoPresenter,OnLoadUserInfoListener {

    private UserinfoModel mUserModel;
    private UserinfoView mUserInfoView;
    private Context mContext;
    public UserinfoPresenterImpl(UserinfoView view) {
        this.mUserInfoView = view;
        // The model is fixed at construction; only the view is supplied by the caller.
        mUserModel = new UserinfoModelImpl();
    }


    @Override
    public void loadUserinfo(String result, String uid) {
        mUserInfoView.showProgress();
        mUserModel.loadUserinfo(result,uid,this);
    }

    @Override
    public void onSuccess(UserBean userBean) {
        mUserInfoView.hideProgress();
        mUserInfoView.addUser(userBean);
    }

    @Override
    public void onSuccessBindInfo(List<BindInfoBean> bindInfoBeans) {
        mUserInfoView.hideProgress();
        mUserInfoView.addBindInfo(bindInfoBeans);
    }

    @Override
    public void onFailure(String msg, Exception e) {
        mUserInfoView.hideProgress();
        mUserInfoView.showLoadFailMsg();

    }
}
