/*
 * Follows a download from the book page to a stored file. Logged in on Wi-Fi, the test opens
 * DownAllActivity for book 2 and unchecks the second track. The download button queues exactly one
 * service intent. The test runs DownService by hand with that intent. The downloaded file must
 * match the stub server's audio byte for byte and show in DownHistory, the track menu and
 * DownActivity, whose row plays it through MusicPlayer. The second test registers a listener and
 * downloads a path the server lacks, expecting an error, no file, no history entry and a failed
 * row.
 */
package com.velrelor.ibobarfm.downmusic;

import static com.velrelor.ibobarfm.fragment.BookInfoListFragmentTest.openBook;
import static com.velrelor.ibobarfm.fragment.BookInfoListFragmentTest.wifi;
import static com.velrelor.ibobarfm.fragment.NetMoreFragmentTest.menu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.activity.BookinfoActivity;
import com.velrelor.ibobarfm.activity.DownActivity;
import com.velrelor.ibobarfm.activity.DownAllActivity;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.provider.DownHistory;
import com.velrelor.ibobarfm.service.MusicPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Batch download from the book page, the service fetching the file, its record, the downloads list. */
public class DownServiceTest extends AppTestBase {

    private static void runService(Intent s) {
        // Started services are only queued in this test setup, so the test creates the service and
        // delivers the start command itself, with flags 0 and start id 1.
        Robolectric.buildService(DownService.class, s).create().startCommand(0, 1);
    }

    @Test
    public void downloadChosenTracksRecordListAndPlay() throws Exception {
        login(1);
        wifi(true);
        BookinfoActivity a = openBook("2", "月下書", 0);
        a.findViewById(R.id.download_book_button).performClick();
        DownAllActivity all = Robolectric.buildActivity(DownAllActivity.class, started(a, DownAllActivity.class)).setup().get();
        // Rows are read from the laid-out list; child k is the k-th track, so child 1 is 第二章 回信.
        RecyclerView rows = laidOut(all.findViewById(R.id.rv_down_all));
        assertEquals("第二章 回信", text(rows.getChildAt(1), R.id.down_all_name));
        rows.getChildAt(1).performClick();
        // Tapping the row toggles its checkbox off.
        assertFalse(((CheckBox) rows.getChildAt(1).findViewById(R.id.down_all_check)).isChecked());
        all.findViewById(R.id.btn_down_all).performClick();
        Intent s = shadowOf(MainApplication.getInstance()).getNextStartedService();
        // A second read returns null, so the button queued exactly one service intent.
        assertNull(shadowOf(MainApplication.getInstance()).getNextStartedService());
        // The chooser finishes itself once it has handed the work to the service.
        assertTrue(all.isFinishing());

        runService(s);
        // The download ends asynchronously, so the test polls until the history lists the first
        // track.
        waitFor(() -> DownHistory.getInstance(MainApplication.context).getRecentDown().contains("第一章 來信"));
        // The file lives under the app's files dir in Urls.DOWN_FILEDIR and is named by track id:
        // 201 is 第一章 來信, as the later player check shows.
        File file = new File(new File(MainApplication.getInstance().getFilesDir(), Urls.DOWN_FILEDIR), "201.wav");
        // The stored bytes must equal the stub server's source file, read from the working
        // directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/audio/t1.wav")), Files.readAllBytes(file.toPath()));

        // the track menu now says it is downloaded
        menu(a, 1).getChildAt(2).performClick();
        assertEquals("已下载", ShadowToast.getTextOfLatestToast());

        // the downloads list shows it and plays the file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        DownActivity d = Robolectric.buildActivity(DownActivity.class).setup().get();
        View row = laidOut(d.findViewById(R.id.rv_down)).getChildAt(0);
        assertEquals("第一章 來信", text(row, R.id.down_name));
        // The info line joins the speaker and book name with a middle dot.
        assertEquals("林曉風 · 月下書", text(row, R.id.down_info));
        assertEquals("已下载", text(row, R.id.down_state));
        row.performClick();
        // Gives the player 100 ms of looper time to prepare and start.
        idle(100);
        assertEquals(201, MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
        // The quick control bar on the downloads screen shows the playing title.
        assertEquals("第一章 來信", text(d, R.id.quick_control_name));
    }

    @Test
    public void failedDownloadReportsError() {
        // Collects each task the listener reports as failed; the other callbacks are ignored.
        List<DownloadTask> errors = new ArrayList<>();
        DownService.addListener(new DownloadTaskListener() {
            public void onPrepare(DownloadTask t) { }
            public void onStart(DownloadTask t) { }
            public void onDownloading(DownloadTask t) { }
            public void onPause(DownloadTask t) { }
            public void onCompleted(DownloadTask t) { }
            public void onCancel(DownloadTask t) { }
            public void onError(DownloadTask t, int errorCode) { errors.add(t); }
        });
        // Requests a file the stub server does not have, under track id 9001.
        Down.downBook(MainApplication.context, "audio/none.wav", "9001", "不存在", "某人", "某書");
        // Takes the intent downBook queued and runs the service with it.
        runService(shadowOf(MainApplication.getInstance()).getNextStartedService());
        waitFor(() -> !errors.isEmpty());
        assertEquals(DownloadStatus.DOWNLOAD_STATUS_ERROR, errors.get(0).getStatus());
        assertEquals("不存在", errors.get(0).getName());
        // No file may be left at the failed task's path.
        assertFalse(new File(errors.get(0).getFilePath()).exists());
        assertFalse(DownHistory.getInstance(MainApplication.context).getRecentDown().contains("不存在"));
        DownActivity d = Robolectric.buildActivity(DownActivity.class).setup().get();
        // The failed task still shows as the first row of the downloads list, marked 下载失败.
        assertEquals("下载失败", text(laidOut(d.findViewById(R.id.rv_down)).getChildAt(0), R.id.down_state));
    }
}
