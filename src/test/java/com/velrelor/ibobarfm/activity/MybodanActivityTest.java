package com.velrelor.ibobarfm.activity;

import static com.velrelor.ibobarfm.activity.CollectActivityTest.latest;
import static com.velrelor.ibobarfm.activity.CollectActivityTest.login;
import static com.velrelor.ibobarfm.activity.CollectActivityTest.open;
import static com.velrelor.ibobarfm.activity.CollectActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J20: the seeded user's bodans 我的最愛 (101: 江湖夜雨, 月下書) and 稍後再聽 (102); open, rename, delete. */
public class MybodanActivityTest extends AppTestBase {

    @Before
    public void loggedIn() {
        login(1);
    }

    private static List<String> bodans(Activity a) {
        return texts(a, R.id.rv_collect_booklist, R.id.bodan_name_listfragment);
    }

    /** The row's menu button, then entry 0 (rename) or 1 (delete) of its list. */
    private static void menu(Activity a, int row, int entry) {
        ((RecyclerView) a.findViewById(R.id.rv_collect_booklist)).getChildAt(row)
                .findViewById(R.id.my_bodan_item_menu).performClick();
        latest().getListView().performItemClick(null, entry, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void rename(Activity a, int row, String name) {
        menu(a, row, 0);
        ((EditText) latest().findViewById(R.id.edit_nickname)).setText(name);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listOpenRenameDelete() {
        MybodanActivity a = open(MybodanActivity.class);
        waitFor(() -> bodans(a).equals(List.of("我的最愛", "稍後再聽")));

        ((RecyclerView) a.findViewById(R.id.rv_collect_booklist)).getChildAt(0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("101", open.getStringExtra("bodanid"));
        BooklistByBodanActivity books = Robolectric.buildActivity(BooklistByBodanActivity.class, open).setup().get();
        waitFor(() -> texts(books, R.id.rv_speaker_booklist, R.id.title_listfragment).equals(List.of("江湖夜雨", "月下書")));

        rename(a, 1, "通勤");
        waitFor(() -> bodans(a).equals(List.of("我的最愛", "通勤")));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        menu(a, 0, 1);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> bodans(a).equals(List.of("通勤")));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        MybodanActivity again = open(MybodanActivity.class);   // the server agrees
        waitFor(() -> bodans(again).equals(List.of("通勤")));
    }

    @Test
    public void emptyNameAndFailedResults() {
        MybodanActivity a = open(MybodanActivity.class), stale = open(MybodanActivity.class);
        waitFor(() -> bodans(a).size() == 2 && bodans(stale).size() == 2);
        rename(a, 0, "");   // refused before anything is sent
        assertEquals("名称没有变化", ShadowToast.getTextOfLatestToast());

        menu(a, 1, 1);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> bodans(a).equals(List.of("我的最愛")));
        // the other screen still shows the deleted bodan: the server answers 0 to both
        rename(stale, 1, "通勤");
        waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        menu(stale, 1, 1);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("我的最愛", "稍後再聽"), bodans(stale));

        MybodanActivity again = open(MybodanActivity.class);
        waitFor(() -> bodans(again).equals(List.of("我的最愛")));   // the empty name changed nothing
    }
}
