/*
 * Screen operations the presenter drives: progress on and off, showing the loaded user and bind
 * list, and a load-failure message.
 */
package com.velrelor.ibobarfm.my.view;

import com.velrelor.ibobarfm.json.BindInfoBean;
import com.velrelor.ibobarfm.json.UserBean;

import java.util.List;

public interface UserinfoView {
    void showProgress();

    void addUser(UserBean userBean);
    void addBindInfo(List<BindInfoBean> bindBeans);

    void hideProgress();



    void showUserinfoContent(String content);

    void showLoadFailMsg();
}
