/*
 * Exercises SetActivity against app-wide state. The network switch and night mode are saved
 * through SharedPreManager and read again by MainApplication.onCreate, and the sleep timer is kept
 * in MainApplication.mClose_time. The notice and about dialogs and the feedback entry are covered
 * too. Because this state is static and outlives a test, closeAll destroys any open screen, stops
 * the timer and restores follow-system night mode after each test.
 */
package com.velrelor.ibobarfm.my.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.activity.WelcomeActivity;
import com.velrelor.ibobarfm.commons.Common;
import com.velrelor.ibobarfm.commons.SharedPreManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.info.MusicInfo;
import com.velrelor.ibobarfm.service.MusicPlayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** The settings screen. */
public class SetFragmentTest extends AppTestBase {
    private ActivityController<SetActivity> controller;

    @After
    public void closeAll() {
        if (controller != null) controller.pause().stop().destroy();
        MainApplication.stopTimer();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private SetActivity open() {
        controller = Robolectric.buildActivity(SetActivity.class).setup();
        return controller.get();
    }

    private static void choose(int item) {
        // The item index is passed as both position and id, then idle lets the click's effects run
        // before the caller checks them.
        dialog().getListView().performItemClick(null, item, item);
        idle();
    }

    @Test
    public void settingsScreen() {
        SharedPreManager pre = new SharedPreManager(MainApplication.getInstance());
        SetActivity activity = open();
        Switch net = activity.findViewById(R.id.net_switch);
        // The switch starts checked with net_limit on; turning it off saves NET_LIMIT as 1 and
        // clears the flag.
        assertTrue(net.isChecked());
        assertTrue(MainApplication.getInstance().net_limit);
        net.performClick();
        assertEquals(1, pre.getInt("NET_LIMIT"));
        assertFalse(MainApplication.getInstance().net_limit);

        activity.findViewById(R.id.set_notice).performClick();
        // The notice dialog appears only after the server reply, so the test waits for it rather
        // than idling once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        WebView web = dialog().findViewById(R.id.dia_notice_content);
        // The notice text is loaded into the WebView as data and read back through Robolectric's
        // shadow.
        assertEquals("歡迎使用有聲書！新書每週更新，收聽愉快。", shadowOf(web).getLastLoadData().data);
        dialog().dismiss();

        activity.findViewById(R.id.set_about).performClick();
        idle();
        assertEquals("当前版本：1.0", dialogMessage());
        dialog().dismiss();

        activity.findViewById(R.id.set_feedback).performClick();
        idle();
        assertTrue(dialog().isShowing());
        // While logged out, the feedback item asks first, and confirming opens MineActivity; once
        // logged in, the same item opens CommentActivity directly.
        okDialog();
        started(activity, MineActivity.class);

        login(1);
        activity.findViewById(R.id.set_feedback).performClick();
        started(activity, CommentActivity.class);

        // 重启后仍按保存的设置
        pre.saveInt("NIGHT_MODE", 2);
        MainApplication.getInstance().net_limit = true;
        // Calling onCreate again stands for a restart: the saved NET_LIMIT of 1 turns net_limit
        // back off, and the saved 2 becomes MODE_NIGHT_YES.
        MainApplication.getInstance().onCreate();
        assertFalse(MainApplication.getInstance().net_limit);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void noticeReplyAfterLeaving() throws Exception {
        open().findViewById(R.id.set_notice).performClick();
        controller.pause().stop().destroy();
        controller = null;
        // Real time for the server reply to arrive after the screen is destroyed.
        Thread.sleep(1000);
        idle();   // the reply finds the screen gone: nothing shown, no crash
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sleepTimer() {
        SetActivity activity = open();
        TextView label = activity.findViewById(R.id.close_str);
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.set_close).performClick();
        idle();
        choose(1);
        long close = MainApplication.mClose_time;
        // Worked range: item 1 sets the close time 30 minutes ahead, so it must fall between the
        // start time plus 1800000 ms and the current time plus the same.
        assertTrue(close >= before + 30 * 60000L && close <= System.currentTimeMillis() + 30 * 60000L);
        assertEquals(Common.millsToDaytime(close) + "后关闭", label.getText().toString());
        assertEquals(Common.millsToDaytime(close) + "将自动关闭应用", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        // A freshly opened screen reads the same close time back, so the label survives the screen
        // being destroyed.
        activity = open();
        label = activity.findViewById(R.id.close_str);
        assertEquals(Common.millsToDaytime(close) + "后关闭", label.getText().toString());

        // what the timer does when the time comes: the screens close and playback stops
        MusicInfo track = new MusicInfo();
        track.id = 9;
        track.url = "audio/t1.wav";
        // Robolectric's media player shadow needs media info registered for a source before it can
        // play it. Here the info is 1000 ms long with no preparation delay, under the same URL the
        // player builds from NET_MP3 and the track's url.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Urls.NET_MP3 + track.url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MusicPlayer.playAll(new HashMap<>(Map.of(9L, track)), new long[]{9}, 0, false);
        idle(100);
        assertTrue(MusicPlayer.isPlaying());
        MainApplication.getInstance().finishAllActivity();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(MusicPlayer.isPlaying());
        controller.pause().stop().destroy();

        activity = open();
        label = activity.findViewById(R.id.close_str);
        activity.findViewById(R.id.set_close).performClick();
        idle();
        // Item 5 cancels the timer: the close time returns to 0 and the label shows its unset
        // text.
        choose(5);
        assertEquals(0, MainApplication.mClose_time);
        assertEquals("未设置", label.getText().toString());
        assertEquals("已取消定时关闭", ShadowToast.getTextOfLatestToast());
    }

    private void pickNightMode(int item, int button) {
        controller.get().findViewById(R.id.set_nightmode).performClick();
        idle();
        choose(item);
        // The list click alone applies nothing; the dialog button decides whether the chosen mode
        // is kept.
        dialog().getButton(button).performClick();
        idle(200);
    }

    @Test
    public void nightMode() throws Exception {
        // 其他测试类留下、未销毁的界面仍登记在 AppCompatDelegate：只让本测试的界面随模式重建
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is private and static, so it is read with a null owner after setAccessible.
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        SharedPreManager pre = new SharedPreManager(MainApplication.getInstance());
        open();
        pickNightMode(1, AlertDialog.BUTTON_NEGATIVE);
        // Cancelled with the negative button: nothing is saved, so the stored value reads 0, and
        // no restart is started.
        assertEquals(0, pre.getInt("NIGHT_MODE"));
        assertNull(shadowOf(MainApplication.getInstance()).getNextStartedActivity());

        pickNightMode(2, AlertDialog.BUTTON_POSITIVE);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The saved value equals the AppCompatDelegate constant: 2 for MODE_NIGHT_YES here and -1
        // for follow-system below.
        assertEquals(2, pre.getInt("NIGHT_MODE"));
        Intent restart = shadowOf(MainApplication.getInstance()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // 重建后的界面显示所选模式，可再切回跟随系统
        assertEquals("夜间模式", text(controller.get(), R.id.nightmode_str));
        pickNightMode(0, AlertDialog.BUTTON_POSITIVE);
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertEquals(-1, pre.getInt("NIGHT_MODE"));
    }
}
