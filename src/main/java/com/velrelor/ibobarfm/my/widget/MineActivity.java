/*
 * Hosts the personal-area screens in frame_mine and picks the first one from login state. On
 * creation it registers itself with MainApplication, reads an optional toLogin extra, and shows
 * AccountFragment when MainApplication.mUserId is positive or NoLoginFragment otherwise. The
 * current BackHandledFragment is handed in through setSelectedFragment.
 */
package com.velrelor.ibobarfm.my.widget;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.activity.BaseActivity;
import com.velrelor.ibobarfm.fragment.BackHandledFragment;
import com.velrelor.ibobarfm.fragment.BackHandledInterface;

public class MineActivity extends BaseActivity implements BackHandledInterface {
    private static final String TAG = "MineActivity";
    private BackHandledFragment mBackHandledFragment;
    private Toolbar toolbar;
    private ActionBar ab;

    private int toLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_mine);

        if (getIntent().getExtras() != null) {
            // toLogin becomes 0 when the extras lack that key, and stays 0 when there are no
            // extras at all.
            toLogin = getIntent().getIntExtra("toLogin", 0);
        }

        // A uid of 0 or below counts as logged out.
        if (MainApplication.getInstance().mUserId > 0) {
            switchAccount();
        } else {
            switchNoLogin();
        }

        showQuickControl(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void switchAccount() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Neither switch adds to the back stack, so each one replaces the container's fragment
        // outright and back does not return to the one it replaced.
        ft.replace(R.id.frame_mine, new AccountFragment()).commit();
    }

    public void switchNoLogin() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frame_mine, new NoLoginFragment()).commit();
    }

    @Override
    public void setSelectedFragment(BackHandledFragment backHandledFragment) {
        this.mBackHandledFragment = backHandledFragment;
    }
}
