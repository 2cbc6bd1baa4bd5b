/*
 * Drives UserinfoPresenterImpl against a stopped server through a recording view stub, and checks
 * that the failure callback fires, no user is delivered and the progress indicator is not left
 * showing.
 */
package com.velrelor.ibobarfm.my;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.json.BindInfoBean;
import com.velrelor.ibobarfm.json.UserBean;
import com.velrelor.ibobarfm.my.presenter.UserinfoPresenterImpl;
import com.velrelor.ibobarfm.my.view.UserinfoView;

import org.junit.Test;

import java.util.List;

/** The user-info load's failure path (the success path is in AccountFragmentTest): server down -> view. */
public class UserinfoPresenterTest extends AppTestBase {

    static class View implements UserinfoView {
        UserBean user;
        boolean failed;
        /**
         * Counts showProgress up and hideProgress down, so a value of 0 or less means every show
         * was matched by a hide, or none happened.
         */
        int progress;
        public void showProgress() { progress++; }
        public void addUser(UserBean userBean) { user = userBean; }
        public void addBindInfo(List<BindInfoBean> bindBeans) { }
        public void hideProgress() { progress--; }
        public void showUserinfoContent(String content) { }
        public void showLoadFailMsg() { failed = true; }
    }

    @Test
    public void serverDownShowsFailure() {
        server.stop();
        View view = new View();
        new UserinfoPresenterImpl(view).loadUserinfo("", "1");
        waitFor(() -> view.failed);
        assertNull(view.user);
        assertTrue(view.progress <= 0);
    }
}
