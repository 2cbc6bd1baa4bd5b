/*
 * Opens the points screen from the account fragment's points count as seeded user 1 and drives its
 * lifecycle by hand. It checks that the list stays empty until the screen is resumed, then shows
 * three rows, newest first, under a total of 12.
 */
package com.velrelor.ibobarfm.my.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The points count on the account screen opens the points records (seeded: +5, +10, -3) and their total. */
public class JifenActivityTest extends AppTestBase {

    @Test
    public void pointsFromAccountScreen() throws Exception {
        login(1);
        FragmentActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        idle();
        mine.getSupportFragmentManager().findFragmentById(R.id.frame_mine).getView()
                .findViewById(R.id.my_jifen_count).performClick();

        // Only create() runs here, so the load can finish while the screen is not yet resumed.
        ActivityController<JifenActivity> c = Robolectric.buildActivity(JifenActivity.class, started(mine, JifenActivity.class)).create();
        JifenActivity a = c.get();
        RecyclerView rv = a.findViewById(R.id.rv_jifen_list);
        // the loaded rows join the adapter's list on the main thread only, after the load is done
        awaitTasks();
        assertEquals(0, rv.getAdapter().getItemCount());
        c.start().postCreate(null).resume().visible();
        waitFor(() -> laidOut(rv).getChildCount() == 3);
        // The seeded records add up as 5 + 10 - 3 = 12.
        assertEquals("12", text(a, R.id.jifen_count));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View row = rv.getChildAt(i);
            // Each row's label and signed amount are joined with a space, so all rows can be
            // compared as one list.
            rows.add(text(row, R.id.jifen_detil) + " " + text(row, R.id.jifen_number));
            assertTrue(text(row, R.id.jifen_date).startsWith("2024-01-0"));
        }
        assertEquals(List.of("兌換禮品 -3", "分享書籍 +10", "每日簽到 +5"), rows);   // newest first
    }
}
