/*
 * Robolectric tests of the category, tag-tab and bodan list screens, each opened from an intent
 * and checked against the seeded server data. A category opens as a three-column grid whose taps
 * and search item start other activities. The same category can also open as tabs, one per tag or
 * a single "all" tab, each holding its own grid of books. The bodan flow goes from the recommended
 * bodans to a bodan's books and on to the book page, passing intent extras forward at each step.
 * Failed loads are covered, showing a retry view that reloads when tapped, as is leaving a screen
 * during a load, which must leave its lists and tabs empty.
 */
package com.velrelor.ibobarfm.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A category's books in a grid (retry, search item), a category as tag tabs, and bodans. */
public class BooklistByCateActivityTest extends AppTestBase {

    /**
     * Both extras are Strings. The category id goes in as text, for example "2", not as an int.
     */
    static Intent category(String id, String name) {
        return new Intent().putExtra("cateid", id).putExtra("catename", name);
    }

    @Test
    public void categoryGridOpensBookAndSearch() {
        BooklistByCateActivity cate = Robolectric.buildActivity(BooklistByCateActivity.class, category("2", "歷史")).setup().get();
        assertEquals("歷史", cate.getSupportActionBar().getTitle());
        RecyclerView grid = cate.findViewById(R.id.rv_speaker_booklist);
        // The grid uses three columns, and category 2 has exactly three books, so one row holds
        // the whole list.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        waitFor(() -> grid.findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("三國閒話", rowText(grid, 0, R.id.title_listfragment));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping row 0 passes that book's id as the String "4" and its first tag "三國" on to the
        // book page.
        Intent book = started(cate, BookinfoActivity.class);
        assertEquals("4", book.getStringExtra("bookid"));
        assertEquals("三國", firstTag(book));

        ((Toolbar) cate.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.ab_search, 0);
        started(cate, NetSearchWordsActivity.class);
    }

    @Test
    public void failedLoadShowsRetryThenLoads() throws Exception {
        server.stop();
        BooklistByCateActivity cate = Robolectric.buildActivity(BooklistByCateActivity.class, category("2", "歷史")).setup().get();
        RecyclerView grid = cate.findViewById(R.id.rv_speaker_booklist);
        View retry = failedLoadRetry(cate);
        // While the retry view shows, the grid stays hidden.
        assertEquals(View.GONE, grid.getVisibility());
        retry.performClick();
        // the grid fills in the background and shows after, on the main thread
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        // After the retry, the grid holds the same three books as a first load would.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void catelistTabPerTagOrAll() {
        CatelistActivity cate = Robolectric.buildActivity(CatelistActivity.class, category("1", "小說")).setup().get();
        TabLayout tabs = cate.findViewById(R.id.sliding_tabs);
        // Category 1 has three tabs, with the tag "言情" at index 1. The wait is needed because the
        // tabs come from a request.
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("小說", cate.getSupportActionBar().getTitle());
        assertEquals("言情", tabs.getTabAt(1).getText());
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) cate.findViewById(R.id.viewpager)).getAdapter();
        String[] firstBook = {"江湖夜雨", "月下書"};
        // The first two tabs' fragments each show a grid with exactly one book. Their first titles
        // are checked in tab order.
        for (int i = 0; i < 2; i++) {
            RecyclerView grid = pages.getItem(i).getView().findViewById(R.id.rv_cate_booklist);
            waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
            assertEquals(1, grid.getAdapter().getItemCount());
            assertEquals(firstBook[i], rowText(grid, 0, R.id.title_listfragment));
        }

        // a category without tags (unknown here): one "all" tab
        CatelistActivity none = Robolectric.buildActivity(CatelistActivity.class, category("99", "其他")).setup().get();
        TabLayout one = none.findViewById(R.id.sliding_tabs);
        waitFor(() -> one.getTabCount() == 1);
        // The only tab is labelled with the str_all resource.
        assertEquals(none.getString(R.string.str_all), one.getTabAt(0).getText());
    }

    @Test
    public void leftWhileLoadingNothingShows() throws Exception {
        // Leaving during the load must leave the grid adapter empty and the tab strip without
        // tabs.
        RecyclerView grid = leftWhileLoading(Robolectric.buildActivity(BooklistByCateActivity.class, category("2", "歷史"))).findViewById(R.id.rv_speaker_booklist);
        assertEquals(0, grid.getAdapter().getItemCount());
        TabLayout tabs = leftWhileLoading(Robolectric.buildActivity(CatelistActivity.class, category("1", "小說"))).findViewById(R.id.sliding_tabs);
        assertEquals(0, tabs.getTabCount());
    }

    @Test
    public void catelistFailedLoadShowsRetryThenTabs() throws Exception {
        server.stop();
        CatelistActivity cate = Robolectric.buildActivity(CatelistActivity.class, category("1", "小說")).setup().get();
        View retry = failedLoadRetry(cate);
        retry.performClick();
        TabLayout tabs = cate.findViewById(R.id.sliding_tabs);
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals(View.GONE, retry.getVisibility());
    }

    /** Recommended bodans -> a bodan's books -> the book page. */
    @Test
    public void bodanThenBooksThenBook() {
        BodanRecommendActivity bodans = Robolectric.buildActivity(BodanRecommendActivity.class).setup().get();
        RecyclerView list = bodans.findViewById(R.id.rv_speaker_booklist);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("通勤必聽", rowText(list, 1, R.id.bodan_list_name));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = started(bodans, BooklistByBodanActivity.class);
        // Row 1's bodan id reaches the books screen as the String "2", and that screen's title
        // repeats the bodan name.
        assertEquals("2", intent.getStringExtra("bodanid"));

        BooklistByBodanActivity bodan = Robolectric.buildActivity(BooklistByBodanActivity.class, intent).setup().get();
        assertEquals("通勤必聽", bodan.getSupportActionBar().getTitle());
        RecyclerView books = bodan.findViewById(R.id.rv_speaker_booklist);
        waitFor(() -> books.getAdapter().getItemCount() == 3 && books.findViewHolderForAdapterPosition(2) != null);
        assertEquals("笑話一籮筐", rowText(books, 2, R.id.title_listfragment));
        books.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent book = started(bodan, BookinfoActivity.class);
        BookinfoActivity page = Robolectric.buildActivity(BookinfoActivity.class, book).setup().get();
        // The title on the book page shows that the tapped row's book name travelled through the
        // intent.
        assertEquals("笑話一籮筐", text(page, R.id.book_title));
    }
}
