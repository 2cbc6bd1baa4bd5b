/*
 * Checks the launch path from the splash screen to the main screen. The first test starts the
 * splash and expects it to hand over to the main screen after at least 3 s and then finish. It
 * builds the main screen from the intent the splash started and checks a tab strip bound to a
 * pager with the recommend and ranking pages. The second test presses back on the splash, destroys
 * it, and waits past the delay to confirm nothing is launched.
 */
package com.velrelor.ibobarfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.android.controller.ActivityController;

/** The splash opens the main screen after about 3 s; the main screen has its two tabs. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void splashThenMainWithTabs() {
        // The clock starts before the splash is built, so the elapsed check covers the whole wait
        // inside started().
        long start = System.currentTimeMillis();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = started(welcome, MainActivity.class);
        // This is a lower bound: a main screen started before the splash delay ends fails the
        // test.
        assertTrue(System.currentTimeMillis() - start >= 3000); // 15 ticks of 200 ms
        assertTrue(welcome.isFinishing());

        // The main screen is built from the intent the splash actually produced, so whatever that
        // intent carries reaches it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.main_tab_recommend), tabs.getTabAt(0).getText());
        assertEquals(main.getString(R.string.main_tab_ranking), tabs.getTabAt(1).getText());
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertTrue(pages.getItem(0) instanceof RecommendVelrelorFragment);
        assertTrue(pages.getItem(1) instanceof RankingFragment);
        // Selecting tab 1 must move the pager to item 1, which shows the tabs and pager are
        // linked, not just both filled.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void backOnSplashOpensNothing() throws Exception {
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // 20 rounds of 200 ms give 4000 ms. An idle() after each sleep lets any delayed runnable
        // on the looper run before the check.
        for (int i = 0; i < 20; i++) { Thread.sleep(200); idle(); } // past the 3 s
        // The peek leaves the queue unchanged, and a null result means the destroyed splash
        // started no screen.
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }
}
