/*
 * Robolectric tests of the ranking list screen, opened from the three entries on the main screen's
 * second page. Each entry starts the same activity with a different intent, and each list shows 12
 * books in the server's order. Further tests check that a retry tapped twice still yields 12 rows,
 * not 24. They also show that parsed results only reach the adapter when the main looper runs, and
 * that a page left during its load stays empty.
 */
package com.velrelor.ibobarfm.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.R;

import org.junit.Test;
import org.robolectric.Robolectric;


/** The ranking tab's three entries, each a list in the server's order (new, shared, opened). */
public class BooklistByRankingActivityTest extends AppTestBase {

    @Test
    public void threeRankingsInServerOrder() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The three arrays line up by index: entry view, expected title resource and expected
        // first two titles.
        int[] entries = {R.id.ranking_item_new, R.id.ranking_item_share, R.id.ranking_item_open};
        int[] titles = {R.string.ranking_new, R.string.ranking_share, R.string.ranking_open};
        String[][] firstTwo = {{"老街茶館", "星星的願望"}, {"迷霧小鎮", "笑話一籮筐"}, {"江湖夜雨", "三國閒話"}};
        for (int i = 0; i < 3; i++) {
            main.findViewById(entries[i]).performClick();
            Intent intent = started(main, BooklistByRankingActivity.class);
            BooklistByRankingActivity ranking = Robolectric.buildActivity(BooklistByRankingActivity.class, intent).setup().get();
            assertEquals(main.getString(titles[i]), ranking.getSupportActionBar().getTitle());
            RecyclerView list = ranking.findViewById(R.id.rv_speaker_booklist);
            // Every ranking holds 12 books. Row 1 must be laid out before its title can be read.
            waitFor(() -> list.getAdapter().getItemCount() == 12 && list.findViewHolderForAdapterPosition(1) != null);
            assertEquals(firstTwo[i][0], rowText(list, 0, R.id.title_listfragment));
            assertEquals(firstTwo[i][1], rowText(list, 1, R.id.title_listfragment));
        }
    }

    @Test
    public void failedLoadShowsRetryThenLoads() throws Exception {
        server.stop();
        BooklistByRankingActivity ranking = Robolectric.buildActivity(BooklistByRankingActivity.class,
                new Intent().putExtra("rankingTag", 1)).setup().get();
        View retry = failedLoadRetry(ranking);
        retry.performClick();
        retry.performClick(); // again while loading (the dialog is cancelable): a reload replaces, adds nothing
        RecyclerView list = ranking.findViewById(R.id.rv_speaker_booklist);
        // the list fills in the background; the retry area hides after, on the main thread
        waitFor(() -> retry.getVisibility() == View.GONE);
        // awaitTasks lets the background load finish, and idle then runs the main-thread update.
        // Only after both is the count final, and exactly 12 shows the second reload did not add
        // rows.
        awaitTasks();
        idle();
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void listChangesOnMainThreadOnlyAndNotAfterLeaving() throws Exception {
        Intent shared = new Intent().putExtra("rankingTag", 1);
        RecyclerView list;
        synchronized (server) { // the server answers nothing meanwhile
            list = Robolectric.buildActivity(BooklistByRankingActivity.class, shared).setup().get().findViewById(R.id.rv_speaker_booklist);
        }
        awaitTasks();
        assertEquals(0, list.getAdapter().getItemCount()); // parsed, but the adapter's list waits for the main thread
        idle();
        assertEquals(12, list.getAdapter().getItemCount());

        // The same extras are used, but the page is left before its answer arrives, so the adapter
        // must still be empty.
        Activity left = leftWhileLoading(Robolectric.buildActivity(BooklistByRankingActivity.class, shared));
        assertEquals(0, ((RecyclerView) left.findViewById(R.id.rv_speaker_booklist)).getAdapter().getItemCount());
    }
}
