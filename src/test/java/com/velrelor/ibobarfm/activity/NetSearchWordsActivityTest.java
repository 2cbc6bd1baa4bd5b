/*
 * Drives the search screen against the test server. It loads five hot words, and tapping one or
 * submitting a typed key with the keyboard's search action replaces the search frame with a
 * SearchTabPagerFragment. That fragment's grid holds the matches. A blank or empty key leaves the
 * screen as it was; a key with no match gives an empty grid and a toast. With the server stopped,
 * the load_nodata toast appears and no grid is built. The search field is shared by all helpers,
 * so each test assigns it before using them.
 */
package com.velrelor.ibobarfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.fragmentnet.SearchTabPagerFragment;
import com.velrelor.ibobarfm.widget.MySearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Hot words, tapping one searches; a typed key with the IME search action; empty key; no match. */
public class NetSearchWordsActivityTest extends AppTestBase {

    /**
     * Each test assigns this before calling shown(), results() or submit(); until then it is null.
     */
    NetSearchWordsActivity search;

    Fragment shown() {
        // Whatever fragment currently fills search_frame, if any.
        return search.getSupportFragmentManager().findFragmentById(R.id.search_frame);
    }

    /** Waits for the results grid under the current SearchTabPagerFragment and returns it. */
    RecyclerView results(int count) {
        // The fragment is swapped in asynchronously, so the test waits until it is a
        // SearchTabPagerFragment with its view and grid built.
        waitFor(() -> shown() instanceof SearchTabPagerFragment && shown().getView() != null
                && shown().getView().findViewById(R.id.recyclerview) != null);
        RecyclerView grid = shown().getView().findViewById(R.id.recyclerview);
        // With count 0 there is no position 0, so only the item count is checked; otherwise row 0
        // must also be bound so callers can read it.
        waitFor(() -> grid.getAdapter().getItemCount() == count && (count == 0 || grid.findViewHolderForAdapterPosition(0) != null));
        return grid;
    }

    void submit(String key) {
        MySearchView box = search.findViewById(R.id.searchView);
        box.setText(key);
        // Sets the text, then fires the keyboard's search action, the same path a user's search
        // key takes.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void hotWordsTypedKeyEmptyKeyNoMatch() {
        search = Robolectric.buildActivity(NetSearchWordsActivity.class).setup().get();
        RecyclerView words = search.findViewById(R.id.search_hot_words);
        // Five hot words are expected, and row 0 must be bound before its text is read.
        waitFor(() -> words.getAdapter().getItemCount() == 5 && words.findViewHolderForAdapterPosition(0) != null);
        assertEquals("江湖", rowText(words, 0, R.id.hot_word_text));

        // A key of only spaces must act like no key.
        submit("  ");
        idle();
        // The hot words view is still the same instance, so no result fragment replaced it.
        assertSame(words, search.findViewById(R.id.search_hot_words));

        // Tapping the first hot word, 江湖, searches it and gives one book.
        words.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView grid = results(1);
        assertEquals("江湖夜雨", rowText(grid, 0, R.id.title_listfragment));
        assertEquals(search.getString(R.string.search_tab_book),
                ((TabLayout) search.findViewById(R.id.search_tabs)).getTabAt(0).getText());

        submit("周明");
        // An author name matches three books, with 三國閒話 first.
        grid = results(3);
        assertEquals("三國閒話", rowText(grid, 0, R.id.title_listfragment));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a result opens the book page with that book's id, here 4.
        assertEquals("4", started(search, BookinfoActivity.class).getStringExtra("bookid"));

        Fragment before = shown();
        submit("");
        idle();
        // An empty key leaves the same fragment in place; no new search fragment is made.
        assertSame(before, shown());

        submit("沒有這本書");
        // No match still builds a grid, with 0 rows, and then the search_empty toast is checked.
        results(0);
        assertEquals(search.getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedSearchShowsNoData() {
        search = Robolectric.buildActivity(NetSearchWordsActivity.class).setup().get();
        RecyclerView words = search.findViewById(R.id.search_hot_words);
        waitFor(() -> words.getAdapter().getItemCount() == 5);
        // The server is stopped after the hot words loaded, so only the search request fails.
        server.stop();
        submit("江湖");
        waitToast(search.getString(R.string.load_nodata));
        // After a failed search, no results grid exists on the screen.
        assertSame(null, search.findViewById(R.id.recyclerview));
    }
}
