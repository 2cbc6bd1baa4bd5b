package com.velrelor.ibobarfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.fragmentnet.RankingFragment;
import com.velrelor.ibobarfm.fragmentnet.RecommendVelrelorFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** J1: the splash opens the main screen after about 3 s; the main screen has its two tabs. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void splashThenMainWithTabs() {
        long start = System.currentTimeMillis();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity splash = shadowOf(welcome);
        waitFor(() -> splash.peekNextStartedActivity() != null);
        assertTrue(System.currentTimeMillis() - start >= 3000); // 15 ticks of 200 ms
        Intent next = splash.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.main_tab_recommend), tabs.getTabAt(0).getText());
        assertEquals(main.getString(R.string.main_tab_ranking), tabs.getTabAt(1).getText());
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter();
        assertTrue(pages.getItem(0) instanceof RecommendVelrelorFragment);
        assertTrue(pages.getItem(1) instanceof RankingFragment);
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
