package com.velrelor.ibobarfm.my.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.SharedPreManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J21: the points count on the account screen opens the points records (seeded: +5, +10, -3) and their total. */
public class JifenActivityTest extends AppTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pointsFromAccountScreen() {
        new SharedPreManager(RuntimeEnvironment.getApplication()).saveInt(SharedPreManager.USER_KEY, 1);
        MainApplication.getInstance().mUserId = 1;
        FragmentActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        waitFor(() -> true);
        mine.getSupportFragmentManager().findFragmentById(R.id.frame_mine).getView()
                .findViewById(R.id.my_jifen_count).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(JifenActivity.class.getName(), next.getComponent().getClassName());

        JifenActivity a = Robolectric.buildActivity(JifenActivity.class, next).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_jifen_list);
        waitFor(() -> rv.getChildCount() == 3);
        assertEquals("12", ((TextView) a.findViewById(R.id.jifen_count)).getText().toString());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View row = rv.getChildAt(i);
            rows.add(text(row, R.id.jifen_detil) + " " + text(row, R.id.jifen_number));
            assertTrue(text(row, R.id.jifen_date).startsWith("2024-01-0"));
        }
        assertEquals(List.of("兌換禮品 -3", "分享書籍 +10", "每日簽到 +5"), rows);   // newest first
    }
}
