/*
 * Entry screen with a toolbar holding search and "mine" items, and a ViewPager with a recommended
 * tab and a ranking tab. The pages are built with CatelistActivity.MyPagerAdapter and linked to a
 * TabLayout, which takes its tab titles from the adapter.
 */
package com.velrelor.ibobarfm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.fragmentnet.RankingFragment;
import com.velrelor.ibobarfm.fragmentnet.RecommendVelrelorFragment;
import com.velrelor.ibobarfm.my.widget.MineActivity;

/**
 * 主界面：工具栏（搜索、我的）与推荐、排行榜两个标签页
 */
public class MainActivity extends BaseActivity {
    private Toolbar toolbar;
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so MainApplication.finishAllActivity can close it.
        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        mViewPager = findViewById(R.id.viewpager);
        // The order of the addFragment calls sets the tab order, and the second argument becomes
        // each tab's title.
        CatelistActivity.MyPagerAdapter adapter = new CatelistActivity.MyPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new RecommendVelrelorFragment(this), getString(R.string.main_tab_recommend));
        adapter.addFragment(new RankingFragment(), getString(R.string.main_tab_ranking));
        mViewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bar_search, menu);
        // menu_bar_search supplies ab_search; the "mine" item is added in code with the
        // R.id.main_mine id and is always shown in the bar.
        menu.add(Menu.NONE, R.id.main_mine, Menu.NONE, R.string.str_mine)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids handled by neither branch.
        super.onOptionsItemSelected(item);
        int itemId = item.getItemId();
        if (itemId == R.id.ab_search) {
            Intent intent = new Intent(this, NetSearchWordsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // Has no effect after the first call, because addActivity skips activities it already
            // holds.
            MainApplication.getInstance().addActivity(this);
        } else if (itemId == R.id.main_mine) {
            startActivity(new Intent(this, MineActivity.class));
        }
        return true;
    }
}
