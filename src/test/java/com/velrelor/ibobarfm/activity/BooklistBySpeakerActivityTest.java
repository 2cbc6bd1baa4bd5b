/*
 * Robolectric tests of a speaker's page, opened with the speaker's id, name, image and description
 * as String extras. They check the header texts, the three-book grid and the share menu item,
 * whose sent text is the app name. They also check that a stopped server gives a no-data toast
 * with an empty grid, and that leaving during the load shows nothing.
 */
package com.velrelor.ibobarfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A speaker's books (search by name), header texts, and the share item (ACTION_SEND chooser). */
public class BooklistBySpeakerActivityTest extends AppTestBase {

    private static Intent speaker() {
        return new Intent().putExtra("speakerid", "5").putExtra("speakername", "周明")
                .putExtra("speakerimg", "http://files.audio.example/cover/s5.png").putExtra("speakerdes", "歷史系出身，講史條理分明。");
    }

    @Test
    public void speakerBooksHeaderAndShare() {
        BooklistBySpeakerActivity page = Robolectric.buildActivity(BooklistBySpeakerActivity.class, speaker()).setup().get();
        assertEquals("周明", text(page, R.id.speaker_name));
        // The description is shown after eight leading spaces, so the expected text includes them.
        assertEquals("        歷史系出身，講史條理分明。", text(page, R.id.speaker_details));
        RecyclerView grid = page.findViewById(R.id.rv_speaker_booklist);
        waitFor(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(2) != null);
        assertEquals("對口說天下", rowText(grid, 2, R.id.title_listfragment));

        Menu menu = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.ab_share).isVisible());
        menu.performIdentifierAction(R.id.ab_share, 0);
        // Triggering the share item sends an ACTION_SEND intent, and its text equals the app_name
        // string.
        assertEquals(page.getString(R.string.app_name), sharedText(page));
    }

    @Test
    public void failedLoadToasts() {
        // With the server stopped, the page shows a toast instead of a retry view, and the grid
        // adapter stays empty.
        server.stop();
        BooklistBySpeakerActivity page = Robolectric.buildActivity(BooklistBySpeakerActivity.class, speaker()).setup().get();
        waitToast(page.getString(R.string.load_nodata));
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.rv_speaker_booklist)).getAdapter().getItemCount());
    }

    @Test
    public void leftWhileLoadingNothingShows() throws Exception {
        // The grid adapter holds no books after the page is left mid-load.
        RecyclerView grid = leftWhileLoading(Robolectric.buildActivity(BooklistBySpeakerActivity.class, speaker())).findViewById(R.id.rv_speaker_booklist);
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
