package com.velrelor.ibobarfm.fragment;

import static com.velrelor.ibobarfm.fragment.BookInfoListFragmentTest.logIn;
import static com.velrelor.ibobarfm.fragment.BookInfoListFragmentTest.openBook;
import static com.velrelor.ibobarfm.fragment.BookInfoListFragmentTest.row;
import static com.velrelor.ibobarfm.fragment.BookInfoListFragmentTest.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.activity.BookinfoActivity;
import com.velrelor.ibobarfm.activity.DownAllActivity;
import com.velrelor.ibobarfm.commons.Const;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.uitl.file.DesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J11: the track menu (collect, share, download) and the download rules of the book page's three entries. */
public class NetMoreFragmentTest extends AppTestBase {

    /** Opens the menu of the k-th shown track and returns its rows once they are built. */
    public static RecyclerView menu(BookinfoActivity a, int k) {
        row(a, k).findViewById(R.id.popup_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment more = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("music");
        RecyclerView r = more.getDialog().findViewById(R.id.pop_list);
        waitFor(() -> r.getAdapter() != null);
        r.measure(0, 0);
        r.layout(0, 0, 1000, 1000);
        return r;
    }

    static String text(RecyclerView menu, int i) {
        return ((TextView) menu.getChildAt(i).findViewById(R.id.music_flow_title)).getText().toString();
    }

    /** Taps the menu's download row and confirms. */
    public static void download(BookinfoActivity a, int k) {
        menu(a, k).getChildAt(2).performClick();
        okDialog();
    }

    static void okDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
    }

    static String str(int id) { return MainApplication.getInstance().getString(id); }

    static Intent nextService() { return shadowOf(MainApplication.getInstance()).getNextStartedService(); }

    @Test
    public void collectUncollectShareDownload() throws Exception {
        logIn();
        wifi(true);
        BookinfoActivity a = openBook("1", "江湖夜雨", 0);
        RecyclerView m = menu(a, 1);
        assertEquals("收藏", text(m, 0));
        m.getChildAt(0).performClick();
        waitFor(() -> str(R.string.collection_success).equals(ShadowToast.getTextOfLatestToast()));
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("music")).dismiss();
        m = menu(a, 1);
        assertEquals("已收藏", text(m, 0));
        m.getChildAt(0).performClick();
        waitFor(() -> str(R.string.collection_cancel_success).equals(ShadowToast.getTextOfLatestToast()));

        m.getChildAt(1).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(Urls.SHARE_URL + "1/gid/1"));

        // logged in, unpaid, free book, Wi-Fi: the track is sent to the download service, names DES-encrypted
        download(a, 1);
        Intent s = nextService();
        assertEquals("com.velrelor.ibobarfm.downtaskadd", s.getAction());
        assertEquals("101", s.getStringExtra("id"));
        assertEquals(Urls.NET_MP3 + "audio/t1.wav", s.getStringExtra("url"));
        assertNotEquals("第一回 夜雨", s.getStringExtra("name"));
        assertEquals("第一回 夜雨", new DesUtil(Const.DOWN_DES_KEY).decrypt(s.getStringExtra("name")));
        assertEquals("江湖夜雨", new DesUtil(Const.DOWN_DES_KEY).decrypt(s.getStringExtra("album")));
    }

    @Test
    public void downloadRules() {
        String needLogin = str(R.string.core_need_login), needPay = str(R.string.core_need_pay),
                netLimit = str(R.string.net_limit_notice_msg);
        BookinfoActivity a = openBook("3", "迷霧小鎮", 1);
        // logged out: collect and download ask for a login
        menu(a, 1).getChildAt(0).performClick();
        assertEquals(needLogin, dialogMessage());
        download(a, 1);
        assertEquals(needLogin, dialogMessage());
        a.findViewById(R.id.download_book_button).performClick();
        assertEquals(needLogin, dialogMessage());

        // unpaid, priced book: the pay dialog, nothing downloads (track menu, book header, tracks header)
        logIn();
        download(a, 1);
        assertEquals(needPay, dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        a.findViewById(R.id.download_book_button).performClick();
        assertEquals(needPay, dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        row(a, 0).findViewById(R.id.select).performClick();
        assertEquals(needPay, dialogMessage());
        assertNull(nextService());

        // paid, off Wi-Fi with the net limit on: the confirm dialog first
        MainApplication.getInstance().isPaid = true;
        wifi(false);
        download(a, 2);
        assertEquals(netLimit, dialogMessage());
        assertNull(nextService());
        okDialog();
        assertEquals("302", nextService().getStringExtra("id"));
        row(a, 0).findViewById(R.id.select).performClick();
        assertEquals(netLimit, dialogMessage());
        okDialog();
        Intent all = shadowOf(a).getNextStartedActivity();
        assertEquals(DownAllActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(3, all.getParcelableArrayListExtra("ids").size());

        // net limit off: straight on
        MainApplication.getInstance().net_limit = false;
        download(a, 3);
        assertEquals("303", nextService().getStringExtra("id"));
        a.findViewById(R.id.download_book_button).performClick();
        waitFor(() -> shadowOf((Activity) a).peekNextStartedActivity() != null);
        assertEquals(3, shadowOf(a).getNextStartedActivity().getParcelableArrayListExtra("ids").size());
    }
}
