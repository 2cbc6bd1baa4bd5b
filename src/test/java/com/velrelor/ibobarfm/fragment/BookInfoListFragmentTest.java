package com.velrelor.ibobarfm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.activity.BookinfoActivity;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.service.MusicPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/** Playing a book's tracks from its tracks tab; the order toggle. Helpers are shared with the track menu and download tests. */
public class BookInfoListFragmentTest extends AppTestBase {

    public static BookinfoActivity openBook(String id, String name, int price) {
        Intent i = new Intent(MainApplication.getInstance(), BookinfoActivity.class);
        i.putExtra("bookid", id);
        i.putExtra("bookname", name);
        i.putExtra("bookspetcher", "林曉風");
        i.putExtra("bookcategoryid", 1);
        i.putExtra("bookprice", price);
        BookinfoActivity a = Robolectric.buildActivity(BookinfoActivity.class, i).setup().get();
        waitFor(() -> tracks(a) != null && tracks(a).getChildCount() > 1);
        return a;
    }

    /** The track list, laid out; child 0 is the header, child k the k-th shown track. */
    private static RecyclerView tracks(Activity a) {
        RecyclerView r = a.findViewById(R.id.rv_booklist);
        return r == null ? null : laidOut(r);
    }

    public static View row(Activity a, int k) { return tracks(a).getChildAt(k); }

    private static String title(Activity a, int k) { return text(row(a, k), R.id.song_title); }

    private static int playState(Activity a, int k) { return row(a, k).findViewById(R.id.play_state).getVisibility(); }

    public static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The tracks are played from the server's file URLs (1 s each); no other source is known to the player. */
    private static void audioFiles() {
        for (int k = 1; k <= 3; k++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Urls.NET_MP3 + "audio/t" + k + ".wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    @Test
    public void tapPlaysPauseResumeNextAndPlayAll() {
        audioFiles();
        BookinfoActivity a = openBook("1", "江湖夜雨", 0);
        assertEquals("共3集", text(row(a, 0), R.id.play_all_number));
        row(a, 2).performClick();
        idle(100);
        assertEquals(102, MusicPlayer.getCurrentAudioId());
        assertEquals(1, MusicPlayer.getCurrentAlbumId());
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(View.GONE, playState(a, 1));
        assertEquals(View.VISIBLE, playState(a, 2));
        TextView quick = a.findViewById(R.id.quick_control_name);
        assertEquals("第二回 舊劍", quick.getText().toString());

        // quick control pauses (no track end while paused) and resumes
        a.findViewById(R.id.quick_control_play).performClick();
        assertFalse(MusicPlayer.isPlaying());
        idle(2000);
        assertEquals(102, MusicPlayer.getCurrentAudioId());
        a.findViewById(R.id.quick_control_play).performClick();
        assertTrue(MusicPlayer.isPlaying());

        // at the end of the track the next one plays
        idle(1100);
        assertEquals(103, MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("第三回 出山", quick.getText().toString());
        assertEquals(View.VISIBLE, playState(a, 3));

        // play all starts at the first shown track
        row(a, 0).findViewById(R.id.play_all_layout).performClick();
        idle(100);
        assertEquals(101, MusicPlayer.getCurrentAudioId());
        assertEquals(0, MusicPlayer.getQueuePosition());
    }

    @Test
    public void orderToggleReversesQueueKeepsTrackAndIsKeptPerBook() {
        audioFiles();
        BookinfoActivity a = openBook("1", "江湖夜雨", 0);
        row(a, 1).performClick();
        idle(100);
        assertEquals(0, MusicPlayer.getQueuePosition());
        TextView seq = row(a, 0).findViewById(R.id.iv_playlist_sequence);
        assertEquals("倒序", seq.getText().toString());
        seq.performClick();
        assertEquals("第三回 出山", title(a, 1));
        assertEquals("第一回 夜雨", title(a, 3));
        // same track, mirrored index 3 - 0 - 1, still playing; the queue follows the shown order
        assertEquals(101, MusicPlayer.getCurrentAudioId());
        assertEquals(2, MusicPlayer.getQueuePosition());
        assertTrue(MusicPlayer.isPlaying());
        // it is now the last track: at its end playback stops
        idle(1100);
        assertEquals(101, MusicPlayer.getCurrentAudioId());
        assertFalse(MusicPlayer.isPlaying());

        // the book opens again in the chosen order
        BookinfoActivity b = openBook("1", "江湖夜雨", 0);
        assertEquals("第三回 出山", title(b, 1));
        assertEquals("正序", text(row(b, 0), R.id.iv_playlist_sequence));

        // a book only played, never reversed, opens again in its natural order
        BookinfoActivity c = openBook("2", "月下書", 0);
        row(c, 2).performClick();
        idle(100);
        assertEquals(202, MusicPlayer.getCurrentAudioId());
        BookinfoActivity d = openBook("2", "月下書", 0);
        assertEquals("第一章 來信", title(d, 1));
        assertEquals("倒序", text(row(d, 0), R.id.iv_playlist_sequence));
    }
}
