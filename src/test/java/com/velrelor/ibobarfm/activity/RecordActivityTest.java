package com.velrelor.ibobarfm.activity;

import static com.velrelor.ibobarfm.activity.CollectActivityTest.deleteByMenu;
import static com.velrelor.ibobarfm.activity.CollectActivityTest.latest;
import static com.velrelor.ibobarfm.activity.CollectActivityTest.login;
import static com.velrelor.ibobarfm.activity.CollectActivityTest.open;
import static com.velrelor.ibobarfm.activity.CollectActivityTest.row;
import static com.velrelor.ibobarfm.activity.CollectActivityTest.titles;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J19: the listening record (seeded: 江湖夜雨 (1)); opening a book while logged in puts it first; delete. */
public class RecordActivityTest extends AppTestBase {

    @Test
    public void openedBooksListedAndDeleted() {
        login(1);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BookinfoActivity.class)
                .putExtra("bookid", "4").putExtra("bookname", "三國閒話").putExtra("bookcategoryid", 2);
        BookinfoActivity book = Robolectric.buildActivity(BookinfoActivity.class, i).setup().get();
        RecyclerView tracks = book.findViewById(R.id.rv_booklist);
        waitFor(() -> tracks.getChildCount() > 1);   // its tracks were loaded with the uid

        RecordActivity a = open(RecordActivity.class);
        waitFor(() -> titles(a).equals(List.of("三國閒話", "江湖夜雨")));

        deleteByMenu(a, 0);
        waitFor(() -> titles(a).equals(List.of("江湖夜雨")));
        assertEquals("刪除成功", ShadowToast.getTextOfLatestToast());
        row(a, 0).performLongClick();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> titles(a).isEmpty());

        assertEquals(List.of(), titles(open(RecordActivity.class)));   // the server agrees
    }
}
