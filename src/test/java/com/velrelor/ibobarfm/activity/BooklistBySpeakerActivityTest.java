package com.velrelor.ibobarfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J28: a speaker's books (search by name), header texts, and the share item (ACTION_SEND chooser). */
public class BooklistBySpeakerActivityTest extends AppTestBase {

    static Intent speaker() {
        return new Intent().putExtra("speakerid", "5").putExtra("speakername", "周明")
                .putExtra("speakerimg", "http://files.audio.example/cover/s5.png").putExtra("speakerdes", "歷史系出身，講史條理分明。");
    }

    @Test
    public void speakerBooksHeaderAndShare() {
        BooklistBySpeakerActivity page = Robolectric.buildActivity(BooklistBySpeakerActivity.class, speaker()).setup().get();
        assertEquals("周明", BookinfoActivityTest.text(page, R.id.speaker_name));
        assertEquals("        歷史系出身，講史條理分明。", BookinfoActivityTest.text(page, R.id.speaker_details));
        RecyclerView grid = page.findViewById(R.id.rv_speaker_booklist);
        waitFor(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(2) != null);
        assertEquals("對口說天下", BooklistByRankingActivityTest.row(grid, 2, R.id.title_listfragment));

        MenuItem share = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().findItem(R.id.ab_share);
        assertTrue(share.isVisible());
        ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.ab_share, 0);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(page.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void failedLoadToasts() {
        server.stop();
        BooklistBySpeakerActivity page = Robolectric.buildActivity(BooklistBySpeakerActivity.class, speaker()).setup().get();
        waitFor(() -> page.getString(R.string.load_nodata).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.rv_speaker_booklist)).getAdapter().getItemCount());
    }
}
