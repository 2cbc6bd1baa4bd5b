package com.velrelor.ibobarfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.SharedPreManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/** J18: the collected books (seeded user: 迷霧小鎮 (3), 小狐狸的森林 (7)); delete by popup menu and by long press. */
public class CollectActivityTest extends AppTestBase {

    /** Acts logged in as uid (0: logged out), the way login and logout leave the stored and the app-wide id. */
    static void login(int uid) {
        new SharedPreManager(RuntimeEnvironment.getApplication()).saveInt(SharedPreManager.USER_KEY, uid > 0 ? uid : -1);
        MainApplication.getInstance().mUserId = uid;
    }

    @Before
    public void loggedIn() {
        login(1);
    }

    /** The texts of one view in each shown row of a list. */
    static List<String> texts(Activity a, int list, int text) {
        RecyclerView rv = a.findViewById(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            out.add(((TextView) rv.getChildAt(i).findViewById(text)).getText().toString());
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
        shadowOf(Looper.getMainLooper()).idle();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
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
        latest().getListView().performItemClick(null, 0, 0);   // "刪除"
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
    public void staleRowAndFailedLoad() throws Exception {
        CollectActivity a = open(CollectActivity.class);
        waitFor(() -> titles(a).size() == 2);
        // open the book from the list and cancel its collect there; the list keeps the row
        row(a, 0).performClick();
        Intent book = shadowOf(a).getNextStartedActivity();
        assertEquals("3", book.getStringExtra("bookid"));
        BookinfoActivity page = Robolectric.buildActivity(BookinfoActivity.class, book).setup().get();
        TextView label = page.findViewById(R.id.book_collect_txt);
        waitFor(() -> label.getText().toString().equals("已收藏"));
        page.findViewById(R.id.book_collect_button).performClick();
        waitFor(() -> label.getText().toString().equals("收藏"));
        // deleting it in the list now: the server answers 0, the row stays
        deleteByMenu(a, 0);
        waitFor(() -> "取消收藏失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, titles(a).size());

        // no server: the retry layer; tapping it once the server is back loads the list
        server.stop();
        CollectActivity b = open(CollectActivity.class);
        View retry = b.findViewById(R.id.state_container);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        server = ApiServer.start(Integer.parseInt(System.getProperty("http.proxyPort", "8090")));   // fresh seed
        retry.performClick();
        waitFor(() -> titles(b).size() == 2);
        assertTrue(retry.getVisibility() == View.GONE);
    }
}
