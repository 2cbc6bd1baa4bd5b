package com.velrelor.ibobarfm.fragment;

import static com.velrelor.ibobarfm.fragment.BookInfoListFragmentTest.openBook;
import static com.velrelor.ibobarfm.fragment.BookInfoListFragmentTest.row;
import static com.velrelor.ibobarfm.fragment.BookInfoListFragmentTest.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.activity.BookinfoActivity;
import com.velrelor.ibobarfm.activity.DownAllActivity;
import com.velrelor.ibobarfm.commons.Const;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.info.MusicInfo;
import com.velrelor.ibobarfm.json.VelrelorAlbum;
import com.velrelor.ibobarfm.uitl.file.DesUtil;

import org.junit.Test;

/** The track menu (collect, share, download) and the download rules of the book page's three entries. */
public class NetMoreFragmentTest extends AppTestBase {

    /** Opens the menu of the k-th shown track and returns its rows once they are built. */
    public static RecyclerView menu(BookinfoActivity a, int k) {
        row(a, k).findViewById(R.id.popup_menu).performClick();
        idle();
        DialogFragment more = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("music");
        RecyclerView r = more.getDialog().findViewById(R.id.pop_list);
        waitFor(() -> r.getAdapter() != null);
        return laidOut(r);
    }

    private static String entry(RecyclerView menu, int i) {
        return text(menu.getChildAt(i), R.id.music_flow_title);
    }

    /** Taps the menu's download row and confirms. */
    private static void download(BookinfoActivity a, int k) {
        menu(a, k).getChildAt(2).performClick();
        okDialog();
    }

    private static String str(int id) { return MainApplication.getInstance().getString(id); }

    private static Intent nextService() { return shadowOf(MainApplication.getInstance()).getNextStartedService(); }

    @Test
    public void collectUncollectShareDownload() throws Exception {
        login(1);
        wifi(true);
        BookinfoActivity a = openBook("1", "江湖夜雨", 0);
        RecyclerView m = menu(a, 1);
        assertEquals("收藏", entry(m, 0));
        m.getChildAt(0).performClick();
        waitToast(str(R.string.collection_success));
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("music")).dismiss();
        m = menu(a, 1);
        assertEquals("已收藏", entry(m, 0));
        m.getChildAt(0).performClick();
        waitToast(str(R.string.collection_cancel_success));

        m.getChildAt(1).performClick();
        String text = sharedText(a);
        assertTrue(text, text.startsWith("江湖夜雨\n") && text.endsWith(Urls.SHARE_URL + "1/gid/1"));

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

    /** Shows the sheet on the page and returns its rows once they are built. */
    private static RecyclerView sheet(BookinfoActivity a, NetMoreFragment f) {
        f.show(a.getSupportFragmentManager(), "other");
        idle();
        RecyclerView r = f.getDialog().findViewById(R.id.pop_list);
        waitFor(() -> r.getAdapter() != null);
        return laidOut(r);
    }

    @Test
    public void sheetsWithoutBookOrTrackAndFailedCollectCheck() {
        login(1);
        BookinfoActivity a = openBook("1", "江湖夜雨", 0);
        // a track without its book: the download row alone, which asks to confirm
        MusicInfo info = new MusicInfo();
        info.name = "第一回 夜雨";
        RecyclerView m = sheet(a, NetMoreFragment.newInstance(info, 0));
        assertEquals(1, m.getAdapter().getItemCount());
        assertEquals(str(R.string.down_str), entry(m, 0));
        m.getChildAt(0).performClick();
        assertTrue(dialog().isShowing());
        // no track, no book: the sheet opens with no rows
        assertEquals(0, sheet(a, NetMoreFragment.newInstance("1", 0)).getAdapter().getItemCount());
        assertEquals(0, sheet(a, NetMoreFragment.newInstance(new VelrelorAlbum(), 0)).getAdapter().getItemCount());
        // the collect check fails: the plain list
        server.stop();
        assertEquals("收藏", entry(menu(a, 1), 0));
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
        login(1);
        download(a, 1);
        assertEquals(needPay, dialogMessage());
        dialog().dismiss();
        a.findViewById(R.id.download_book_button).performClick();
        assertEquals(needPay, dialogMessage());
        dialog().dismiss();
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
        assertEquals(3, started(a, DownAllActivity.class).getParcelableArrayListExtra("ids").size());

        // net limit off: straight on
        MainApplication.getInstance().net_limit = false;
        download(a, 3);
        assertEquals("303", nextService().getStringExtra("id"));
        a.findViewById(R.id.download_book_button).performClick();
        assertEquals(3, started(a, DownAllActivity.class).getParcelableArrayListExtra("ids").size());
    }
}
