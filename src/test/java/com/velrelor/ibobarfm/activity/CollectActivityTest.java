package com.velrelor.ibobarfm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The collected books (seeded user: 迷霧小鎮 (3), 小狐狸的森林 (7)); delete by popup menu and by long press. */
public class CollectActivityTest extends AppTestBase {

    @Before
    public void loggedIn() {
        login(1);
    }

    /** The texts of one view in each shown row of a list. */
    static List<String> texts(Activity a, int list, int id) {
        RecyclerView rv = laidOut(a.findViewById(list));   // rows as the adapter holds them now
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(text(rv.getChildAt(i), id));
        return out;
    }

    /** Book titles shown by CollectActivity or RecordActivity. */
    static List<String> titles(Activity a) {
        return texts(a, R.id.rv_collect_booklist, R.id.title_listfragment);
    }

    static View row(Activity a, int i) {
        return ((RecyclerView) a.findViewById(R.id.rv_collect_booklist)).getChildAt(i);
    }

    /** The row's ⋮ button, its popup's only entry, then OK in the confirmation. */
    static void deleteByMenu(Activity a, int i) {
        row(a, i).findViewById(R.id.menu_listfragment).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, 0, 0);
        idle();
        okDialog();
    }

    static <T extends Activity> T open(Class<T> c) {
        T a = Robolectric.buildActivity(c).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());   // the loading dialog
        return a;
    }

    @Test
    public void listAndDelete() {
        CollectActivity a = open(CollectActivity.class);
        waitFor(() -> titles(a).equals(List.of("迷霧小鎮", "小狐狸的森林")));

        deleteByMenu(a, 0);
        waitFor(() -> titles(a).equals(List.of("小狐狸的森林")));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());

        row(a, 0).performLongClick();
        dialog().getListView().performItemClick(null, 0, 0);   // "刪除"
        waitFor(() -> titles(a).isEmpty());

        assertEquals(List.of(), titles(open(CollectActivity.class)));   // the server agrees
    }

    @Test
    public void deleteIndexIsClamped() {
        CollectActivity a = open(CollectActivity.class);
        waitFor(() -> titles(a).size() == 2);
        CollectActivity.BookListAdapter adapter =
                (CollectActivity.BookListAdapter) ((RecyclerView) a.findViewById(R.id.rv_collect_booklist)).getAdapter();
        adapter.delData(2);   // a position one past the end deletes the last book
        waitFor(() -> titles(a).equals(List.of("迷霧小鎮")));
        adapter.delData(5);   // with one book left, any position deletes it
        waitFor(() -> titles(a).isEmpty());
        assertEquals(List.of(), titles(open(CollectActivity.class)));
    }

    @Test
    public void leavingAndTwoQuickDeletes() throws Exception {
        assertEquals(0, rowsAfterLeaving(CollectActivity.class));
        CollectActivity a = open(CollectActivity.class);
        waitFor(() -> titles(a).size() == 2);
        CollectActivity.BookListAdapter adapter =
                (CollectActivity.BookListAdapter) ((RecyclerView) a.findViewById(R.id.rv_collect_booklist)).getAdapter();
        adapter.delData(0);
        Thread.sleep(500);   // its answer waits on the main looper
        adapter.delData(1);
        waitFor(() -> titles(a).isEmpty());
    }

    @Test
    public void staleRowAndFailedLoad() throws Exception {
        CollectActivity a = open(CollectActivity.class);
        waitFor(() -> titles(a).size() == 2);
        // open the book from the list and cancel its collect there; the list keeps the row
        row(a, 0).performClick();
        Intent book = started(a, BookinfoActivity.class);
        assertEquals("3", book.getStringExtra("bookid"));
        BookinfoActivity page = Robolectric.buildActivity(BookinfoActivity.class, book).setup().get();
        waitFor(() -> text(page, R.id.book_collect_txt).equals("已收藏"));
        page.findViewById(R.id.book_collect_button).performClick();
        waitFor(() -> text(page, R.id.book_collect_txt).equals("收藏"));
        // deleting it in the list now: the server answers 0, the row stays
        deleteByMenu(a, 0);
        waitToast("取消收藏失败");
        assertEquals(2, titles(a).size());

        // no server: the retry layer; tapping it once the server is back loads the list
        server.stop();
        CollectActivity b = open(CollectActivity.class);
        View retry = failedLoadRetry(b);
        retry.performClick();
        waitFor(() -> titles(b).size() == 2);   // fresh seed
        assertEquals(View.GONE, retry.getVisibility());
    }
}
