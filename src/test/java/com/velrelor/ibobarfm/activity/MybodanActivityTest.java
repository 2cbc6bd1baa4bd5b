/*
 * Exercises the screen listing the logged-in user's bodans against the test server. It covers
 * opening a bodan into its book list, renaming and deleting through a row menu, and the toast
 * reporting each answer. Row access comes from CollectActivityTest's open, row and texts helpers.
 * A menu dialog opens first, and its chosen entry then leads to a second dialog for the name or
 * the confirmation. The only state shared between screens is the server's data, so a freshly
 * opened screen shows what the server kept, while an older one can hold stale rows.
 */
package com.velrelor.ibobarfm.activity;

import static com.velrelor.ibobarfm.activity.CollectActivityTest.open;
import static com.velrelor.ibobarfm.activity.CollectActivityTest.row;
import static com.velrelor.ibobarfm.activity.CollectActivityTest.texts;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The seeded user's bodans 我的最愛 (101: 江湖夜雨, 月下書) and 稍後再聽 (102); open, rename, delete. */
public class MybodanActivityTest extends AppTestBase {

    @Before
    public void loggedIn() {
        // Each test runs as user 1, the owner of the seeded bodans 101 and 102.
        login(1);
    }

    private static List<String> bodans(Activity a) {
        // Returns the bodan names in row order, so equality checks also check the order.
        return texts(a, R.id.rv_collect_booklist, R.id.bodan_name_listfragment);
    }

    /** The row's menu button, then entry 0 (rename) or 1 (delete) of its list. */
    private static void menu(Activity a, int i, int entry) {
        row(a, i).findViewById(R.id.my_bodan_item_menu).performClick();
        // Picks list position entry with no view and id 0, the same as tapping that entry.
        dialog().getListView().performItemClick(null, entry, 0);
        // Lets the follow-up dialog, the name field or the delete confirmation, show before
        // callers reach it through dialog().
        idle();
    }

    private static void rename(Activity a, int i, String name) {
        menu(a, i, 0);
        ((EditText) dialog().findViewById(R.id.edit_nickname)).setText(name);
        // Confirming sends the new name; the outcome arrives later as a toast.
        okDialog();
    }

    @Test
    public void listOpenRenameDelete() {
        MybodanActivity a = open(MybodanActivity.class);
        // The list loads asynchronously, so the test polls until both seeded names appear in
        // order.
        waitFor(() -> bodans(a).equals(List.of("我的最愛", "稍後再聽")));

        row(a, 0).performClick();
        Intent open = started(a, BooklistByBodanActivity.class);
        // Row 0 is 我的最愛, whose id 101 is passed on under the key bodanid.
        assertEquals("101", open.getStringExtra("bodanid"));
        BooklistByBodanActivity books = Robolectric.buildActivity(BooklistByBodanActivity.class, open).setup().get();
        waitFor(() -> texts(books, R.id.rv_speaker_booklist, R.id.title_listfragment).equals(List.of("江湖夜雨", "月下書")));

        // Row 1 is 稍後再聽 (102); only its name is expected to change.
        rename(a, 1, "通勤");
        waitFor(() -> bodans(a).equals(List.of("我的最愛", "通勤")));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Entry 1 is delete; it still needs the confirmation below.
        menu(a, 0, 1);
        okDialog();
        waitFor(() -> bodans(a).equals(List.of("通勤")));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        MybodanActivity again = open(MybodanActivity.class);   // the server agrees
        waitFor(() -> bodans(again).equals(List.of("通勤")));
    }

    @Test
    public void emptyNameAndFailedResults() {
        // Both screens load the same two rows; only a is later updated, so stale keeps the deleted
        // bodan.
        MybodanActivity a = open(MybodanActivity.class), stale = open(MybodanActivity.class);
        waitFor(() -> bodans(a).size() == 2 && bodans(stale).size() == 2);
        rename(a, 0, "");   // refused before anything is sent
        assertEquals("名称没有变化", ShadowToast.getTextOfLatestToast());

        menu(a, 1, 1);
        okDialog();
        // After the delete only row 0 is left on a, while stale still has two rows.
        waitFor(() -> bodans(a).equals(List.of("我的最愛")));
        // the other screen still shows the deleted bodan: the server answers 0 to both
        rename(stale, 1, "通勤");
        // Answers come asynchronously, so the test waits for the toast rather than reading the
        // latest one.
        waitToast("修改失败");
        menu(stale, 1, 1);
        okDialog();
        waitToast("删除失败");
        // Failed answers leave the stale rows untouched, with no rename and no removal.
        assertEquals(List.of("我的最愛", "稍後再聽"), bodans(stale));

        MybodanActivity again = open(MybodanActivity.class);
        waitFor(() -> bodans(again).equals(List.of("我的最愛")));   // the empty name changed nothing
    }

    @Test
    public void leavingAndReloading() throws Exception {
        // The helper's screen is expected to end with no rows.
        assertEquals(0, rowsAfterLeaving(MybodanActivity.class));
        MybodanActivity a = open(MybodanActivity.class);
        // Both seeded rows must be present before row 1 can be renamed.
        waitFor(() -> bodans(a).size() == 2);
        rename(a, 1, "通勤");
        Thread.sleep(500);   // its answer waits on the main looper
        synchronized (server) {   // the server answers nothing meanwhile
            idle();   // the answer starts the reload
            Thread.sleep(300);
            assertEquals(List.of("我的最愛", "稍後再聽"), bodans(a));   // the rows stay while it runs
        }
        // Once the server lock is released, the reload finishes and replaces the rows with the new
        // name.
        waitFor(() -> bodans(a).equals(List.of("我的最愛", "通勤")));
    }
}
