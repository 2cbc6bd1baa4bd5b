/*
 * Hosts AccountCenterFragment under a shared toolbar. onCreate registers the activity with
 * MainApplication, inflates activity_base and pads the toolbar by the status-bar height. It also
 * makes the up arrow act as the back key, sets the title and puts a new fragment into fram_base.
 * setSelectedFragment lets a fragment record itself as the current back-handling one.
 */
package com.velrelor.ibobarfm.my.widget;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.fragment.BackHandledFragment;
import com.velrelor.ibobarfm.fragment.BackHandledInterface;
import com.velrelor.ibobarfm.uitl.CommonUtils;

public class AcountCenterActivity extends AppCompatActivity implements BackHandledInterface {
    private static final String TAG = "AcountCenterActivity";
    private BackHandledFragment mBackHandledFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_base);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setPadding(0, CommonUtils.getStatusHeight(this), 0, 0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.actionbar_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(R.string.vip_center);
        // switchFirst must come after setContentView, because fram_base only exists once
        // activity_base is inflated.
        switchFirst();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void switchFirst() {
        // replace clears whatever is already in fram_base, so a recreated activity shows one new
        // AccountCenterFragment instead of a restored one stacked with it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fram_base, new AccountCenterFragment()).commit();
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandledFragment = selectedFragment;
    }
}
