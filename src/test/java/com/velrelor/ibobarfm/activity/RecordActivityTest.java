/*
 * Checks the listening record of user 1, whose seeded record holds 江湖夜雨 (1). Opening book 4 while
 * logged in puts 三國閒話 first in the record. Rows are then deleted, one through the row menu and one
 * by long press and confirm, and a fresh screen shows the empty list the server now holds.
 */
package com.velrelor.ibobarfm.activity;

import static com.velrelor.ibobarfm.activity.CollectActivityTest.deleteByMenu;
import static com.velrelor.ibobarfm.activity.CollectActivityTest.open;
import static com.velrelor.ibobarfm.activity.CollectActivityTest.row;
import static com.velrelor.ibobarfm.activity.CollectActivityTest.titles;
import static com.velrelor.ibobarfm.fragment.BookInfoListFragmentTest.openBook;
import static org.junit.Assert.assertEquals;

import com.velrelor.ibobarfm.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The listening record (seeded: 江湖夜雨 (1)); opening a book while logged in puts it first; delete. */
public class RecordActivityTest extends AppTestBase {

    @Test
    public void openedBooksListedAndDeleted() {
        // Login comes before openBook so the book's tracks load with user 1's uid, which puts the
        // book into the record.
        login(1);
        openBook("4", "三國閒話", 0);   // its tracks are loaded with the uid

        RecordActivity a = open(RecordActivity.class);
        waitFor(() -> titles(a).equals(List.of("三國閒話", "江湖夜雨")));

        // Row 0 is 三國閒話, the book just opened.
        deleteByMenu(a, 0);
        waitFor(() -> titles(a).equals(List.of("江湖夜雨")));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // A long press on the remaining row asks for confirmation; okDialog sends the delete.
        row(a, 0).performLongClick();
        okDialog();
        waitFor(() -> titles(a).isEmpty());

        assertEquals(List.of(), titles(open(RecordActivity.class)));   // the server agrees
    }

    @Test
    public void leavingStopsTheLoad() throws Exception {
        login(1);
        // Run logged in, so the screen has a record to load; the helper's screen is expected to
        // show no rows.
        assertEquals(0, rowsAfterLeaving(RecordActivity.class));
    }
}
