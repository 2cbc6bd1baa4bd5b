/*
 * Checks the recommend tab of MainActivity against the test server. It shows three topics, four
 * categories with their top books and three banners, and taps on them open a category list, a book
 * page, a book by id or a web page. A second requestData and a recreated activity reload the tab.
 * With the server stopped and no network, the answer cached by an earlier load fills the tab. A
 * first open of the day shows a loader until the request fails, then an empty page. The stored
 * current date decides whether the loader appears. The controller field lets a test destroy or
 * recreate the activity it started.
 */
package com.velrelor.ibobarfm.fragmentnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.activity.BookinfoActivity;
import com.velrelor.ibobarfm.activity.BookinfoByIDActivity;
import com.velrelor.ibobarfm.activity.BooklistByCateActivity;
import com.velrelor.ibobarfm.activity.MainActivity;
import com.velrelor.ibobarfm.uitl.PreferencesUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Calendar;

/** The recommend tab shows the server's banners, topics and categories; taps open their screens; cache when offline. */
public class RecommendVelrelorFragmentTest extends AppTestBase {

    /**
     * Holds the last started activity, so a test can pause, destroy or recreate that same one.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity startMain() {
        // visible() attaches and lays out the views, which the child counts and pageAt's widths
        // depend on.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        return controller.get();
    }

    private static RecyclerView topics(MainActivity main) {
        return main.findViewById(R.id.recommend_newalbums_recyclerview);
    }

    private static RecyclerView cates(MainActivity main) {
        return main.findViewById(R.id.recommend_book_recyclerview);
    }

    @Test
    public void showsServerDataAndTapsOpenScreens() {
        // Storing today's day of the month marks this open as not the first of the day, so no
        // loader is expected.
        PreferencesUtility.getInstance(RuntimeEnvironment.getApplication())
                .setCurrentDate(Calendar.getInstance().get(Calendar.DATE) + "");
        MainActivity main = startMain();
        // Both lists fill asynchronously; 4 categories and 3 topics mean the whole answer has been
        // bound.
        waitFor(() -> cates(main) != null && cates(main).getChildCount() == 4 && topics(main).getChildCount() == 3);

        // 专题 = data.json topics; 分类 = categories with their 3 most opened books
        assertEquals("小說精選", text(topics(main).getChildAt(0), R.id.bodan_name));
        assertEquals("開懷一笑", text(topics(main).getChildAt(2), R.id.bodan_name));
        // Category card 0 is 小說, whose first two books are 江湖夜雨 and 迷霧小鎮.
        View novel = cates(main).getChildAt(0);
        assertEquals("小說", text(novel, R.id.cate_title));
        assertEquals("江湖夜雨", text(novel, R.id.cate_item_title1));
        assertEquals("林曉風", text(novel, R.id.artist_name1));
        assertEquals("迷霧小鎮", text(novel, R.id.cate_item_title2));
        assertEquals("相聲", text(cates(main).getChildAt(3), R.id.cate_title));

        // Topic 1 opens the category list for category 3, 親子時光.
        topics(main).getChildAt(1).performClick();
        Intent cate = started(main, BooklistByCateActivity.class);
        assertEquals("3", cate.getStringExtra("cateid"));
        assertEquals("親子時光", cate.getStringExtra("catename"));

        // The first cover of the 小說 card opens book 1 with its category id 1.
        novel.findViewById(R.id.cate_item_cover1).performClick();
        Intent book = started(main, BookinfoActivity.class);
        assertEquals("1", book.getStringExtra("bookid"));
        assertEquals("江湖夜雨", book.getStringExtra("bookname"));
        assertEquals(1, book.getIntExtra("bookcategoryid", 0));
        assertEquals("武俠", firstTag(book));

        // banners: 1 (gid 1, cid 1), 2 (gid 7, cid 3), 3 (a web page)
        ViewGroup banner = main.findViewById(R.id.banner_view);
        // The banner view's first child is the pager holding the three banner pages.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumping without smooth scrolling, then waiting until that page is laid out before
        // tapping it.
        pager.setCurrentItem(1, false);
        waitFor(() -> pageAt(pager, 1) != null);
        pageAt(pager, 1).performClick();
        // Banner 2 opens the by-id book screen with gid 7 and cid 3.
        Intent byId = started(main, BookinfoByIDActivity.class);
        assertEquals("7", byId.getStringExtra("bookid"));
        assertEquals(3, byId.getIntExtra("bookcategoryid", 0));
        pager.setCurrentItem(2, false);
        waitFor(() -> pageAt(pager, 2) != null);
        pageAt(pager, 2).performClick();
        // Banner 3 is a web page, opened through ACTION_VIEW with its address as the data.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://app.audio.example/about.html", web.getDataString());

        // a second load replaces the banners, topics and categories; the system can rebuild the tab
        ((RecommendVelrelorFragment) main.getSupportFragmentManager().getFragments().get(0)).requestData();
        // A reload resets the pager to page 0; the counts after it show the old items were
        // replaced, not added to.
        waitFor(() -> pager.getCurrentItem() == 0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, topics(main).getAdapter().getItemCount());
        assertEquals(4, cates(main).getAdapter().getItemCount());
        // the system re-creates the tab (a configuration change), and it loads again
        MainActivity again = controller.recreate().get();
        // The recreated activity loads again and binds all four categories.
        waitFor(() -> cates(again) != null && cates(again).getChildCount() == 4);
    }

    @Test
    public void offlineShowsTheCachedAnswer() {
        MainActivity first = startMain();
        waitFor(() -> cates(first) != null && cates(first).getChildCount() == 4);
        // The first screen is destroyed, so the next startMain builds a fresh activity and a fresh
        // load.
        controller.pause().stop().destroy();

        server.stop();
        ConnectivityManager cm = (ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the server stopped and no active network, the rows can only come from the answer
        // cached during the first load.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = startMain();
        waitFor(() -> cates(main) != null && cates(main).getChildCount() == 4 && topics(main).getChildCount() == 3);
        assertEquals("小說", text(cates(main).getChildAt(0), R.id.cate_title));
        ViewGroup banner = main.findViewById(R.id.banner_view);
        // The cached answer also restores all three banners.
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void firstOpenOfDayShowsLoaderThenEmptyPageWhenLoadFails() throws Exception {
        server.stop();
        // a port that takes the connection and never answers, so the loader stays up until it closes
        ServerSocket silent = new ServerSocket(Integer.parseInt(System.getProperty("http.proxyPort")), 50, InetAddress.getByName("127.0.0.1"));
        // An empty stored date marks this as the first open of the day, which shows the loader.
        PreferencesUtility.getInstance(RuntimeEnvironment.getApplication()).setCurrentDate("");
        MainActivity main = startMain();
        assertNotNull(main.findViewById(R.id.loading_dayimage));
        // While the request hangs, only the loader is shown and the category list does not exist
        // yet.
        assertNull(cates(main));
        // Closing the socket makes the pending request fail.
        silent.close();
        waitFor(() -> main.findViewById(R.id.loading_dayimage) == null && cates(main) != null);
        // After the failure the page appears with empty topic and category lists.
        assertEquals(0, cates(main).getAdapter().getItemCount());
        assertEquals(0, topics(main).getAdapter().getItemCount());
        // the day is stored: the next open shows the page at once
        controller.pause().stop().destroy();
        MainActivity again = startMain();
        // The next open finds today's date stored, so it skips the loader and builds the page at
        // once.
        assertNull(again.findViewById(R.id.loading_dayimage));
        assertNotNull(cates(again));
    }

    /**
     * Finds a page by its left edge, since the pager places page n at n times its width; with a
     * pager 480 px wide, page 2 starts at 960.
     */
    private static View pageAt(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == position * pager.getWidth()) return page;
        }
        // Null until that page exists, which the waitFor calls above poll for.
        return null;
    }
}
