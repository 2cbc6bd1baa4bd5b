/*
 * Robolectric tests that drive the book page's collect button, score dialog and share button, and
 * check each result against the server. Each test logs in through the base class and opens a page
 * from an intent. It then waits for the page's asynchronous requests to settle. Outcomes are read
 * back from three places: the collect label and icon, the latest toast, and direct API calls
 * (COLLECT_CHECK for collect state, CATEGORY_INFO for a book's grade). State changed on the server
 * by one page is visible to later pages in the same test, and the stale-page and score-averaging
 * cases rely on this.
 */
package com.velrelor.ibobarfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.my.widget.MineActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Collect, score and share on the book page (BookinfoActivity, BookinfoByIDActivity); the track menu is in NetMoreFragmentTest. */
public class BookCollectScoreShareTest extends AppTestBase {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The book id goes in as a String and the category id as an int, which are the extra types the
     * page reads. setup() runs the activity through create, start and resume, but the collect
     * state still arrives later, so callers wait on the label.
     */
    private BookinfoActivity openBook(int id, int cid) {
        Intent i = new Intent(ctx, BookinfoActivity.class).putExtra("bookid", id + "")
                .putExtra("bookname", "書" + id).putExtra("bookcategoryid", cid);
        return Robolectric.buildActivity(BookinfoActivity.class, i).setup().get();
    }

    /**
     * This intent carries no "bookname", so the header is filled only by the page's own request.
     * The helper returns once the title is non-empty, so callers can click straight away.
     */
    private BookinfoByIDActivity openBookById(int id, int cid) {
        Intent i = new Intent(ctx, BookinfoByIDActivity.class).putExtra("bookid", id + "")
                .putExtra("bookcategoryid", cid);
        BookinfoByIDActivity a = Robolectric.buildActivity(BookinfoByIDActivity.class, i).setup().get();
        waitFor(() -> text(a, R.id.book_title).length() > 0);
        return a;
    }

    private static String collectText(Activity a) {
        return text(a, R.id.book_collect_txt);
    }

    /**
     * Reads the drawable resource id that Robolectric recorded when the icon's drawable was
     * inflated. This lets the icon state be compared with R.drawable constants.
     */
    private static int collectIcon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.book_collect_img)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Asks the server directly whether user 1 has collected book gid: 1 means collected, 0 means
     * not. This checks what was sent, independent of what the page shows.
     */
    private int collected(int gid) {
        return api(Urls.COLLECT_CHECK, "uid", 1, "gid", gid).get("result").getAsInt();
    }

    @Test
    public void collectToggleOnBookPage() {
        login(1);
        BookinfoActivity a = openBook(3, 1);   // 3 is in the seeded user's collects
        waitFor(() -> collectText(a).equals("已收藏"));
        // In the collected state the icon is book_icn_collect. The not-collected state uses
        // book_icn_collect_press, as the next step checks.
        assertEquals(R.drawable.book_icn_collect, collectIcon(a));

        // The first click cancels the seeded collect. The second click collects it again, so the
        // toasts, icon and server state are each checked in both directions.
        a.findViewById(R.id.book_collect_button).performClick();
        waitFor(() -> collectText(a).equals("收藏"));
        assertEquals(R.drawable.book_icn_collect_press, collectIcon(a));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, collected(3));

        a.findViewById(R.id.book_collect_button).performClick();
        waitFor(() -> collectText(a).equals("已收藏"));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.book_icn_collect, collectIcon(a));
        assertEquals(1, collected(3));
    }

    @Test
    public void collectOnBookByIdAndLoggedOut() {
        login(1);
        BookinfoByIDActivity a = openBookById(7, 3);   // collected in the seed
        waitFor(() -> collectText(a).equals("已收藏"));
        a.findViewById(R.id.book_collect_button).performClick();
        waitFor(() -> collectText(a).equals("收藏"));
        assertEquals(0, collected(7));

        // logged out: both pages ask to log in, OK opens the Mine screen, nothing is sent
        login(0);
        // The same check runs on both page types. Nothing is collected, because collected(2) is
        // still 0 after both pages have been tried.
        for (Activity page : new Activity[]{openBook(2, 1), openBookById(2, 1)}) {
            page.findViewById(R.id.book_collect_button).performClick();
            assertEquals(page.getString(R.string.core_need_login), dialogMessage());
            okDialog();
            started(page, MineActivity.class);
        }
        assertEquals(0, collected(2));
    }

    @Test
    public void failureResultsKeepTheState() {
        login(1);
        // result 0 on cancel: another page already cancelled it, this page still shows collected
        BookinfoActivity first = openBook(7, 3), stale = openBook(7, 3);
        waitFor(() -> collectText(first).equals("已收藏") && collectText(stale).equals("已收藏"));
        first.findViewById(R.id.book_collect_button).performClick();
        waitFor(() -> collectText(first).equals("收藏"));
        // The stale page still shows "已收藏", so its click sends a cancel. The server answers 0
        // because the first page already cancelled, and the label must not flip.
        stale.findViewById(R.id.book_collect_button).performClick();
        waitToast("取消收藏失败");
        assertEquals("已收藏", collectText(stale));

        // result 0 on collect and on score: a book the server does not know
        BookinfoActivity unknown = openBook(99, 1);
        waitToast(unknown.getString(R.string.load_nodata));   // its track list fails first
        unknown.findViewById(R.id.book_collect_button).performClick();
        waitToast("收藏失败");
        assertEquals("收藏", collectText(unknown));
        // The score dialog is confirmed with its default rating. For an unknown book the server
        // answers 0, which gives the failure toast.
        unknown.findViewById(R.id.view_score).performClick();
        okDialog();
        waitToast("评分失败");
    }

    /**
     * Takes the grade string from Info[0].Categorydetail[0] of the category-info answer. It is
     * compared as text, so "8.5" and "7" must match exactly.
     */
    private String grade(int gid) {
        JsonObject info = api(Urls.CATEGORY_INFO, "gid", gid).getAsJsonArray("Info").get(0).getAsJsonObject();
        return info.getAsJsonArray("Categorydetail").get(0).getAsJsonObject().get("grade").getAsString();
    }

    /**
     * Opens the score dialog, sets the stars on its RatingBar and confirms, then waits for the
     * success toast.
     */
    private void score(Activity page, float stars) {
        page.findViewById(R.id.view_score).performClick();
        ((RatingBar) dialog().findViewById(R.id.book_do_score)).setRating(stars);
        okDialog();
        waitToast("评分成功");
        // Clearing recorded toasts stops the next score's waitToast("评分成功") from matching this
        // one.
        ShadowToast.reset();
    }

    @Test
    public void scoreKeptAndBookGradeFollows() {
        assertEquals("8", grade(1));
        score(openBook(1, 1), 4.5f);           // 9 on the 0..10 scale, averaged with the seed 8
        assertEquals("8.5", grade(1));
        score(openBookById(1, 1), 3f);         // the later score replaces the earlier one
        // Traced: 3 stars is 6 on the 0..10 scale and replaces the earlier 9, and (8 + 6) / 2 = 7.
        assertEquals("7", grade(1));
    }

    @Test
    public void shareFromBookPages() {
        BookinfoActivity a = openBook(4, 2);
        a.findViewById(R.id.share_book_button).performClick();
        String text = sharedText(a);
        // The shared text is the book name, a newline, then SHARE_URL followed by category id,
        // "/gid/" and book id. For category 2 and book 4 it ends in "2/gid/4".
        assertTrue(text, text.startsWith("書4\n") && text.endsWith(Urls.SHARE_URL + "2/gid/4"));

        BookinfoByIDActivity b = openBookById(4, 2);
        b.findViewById(R.id.share_book_button).performClick();
        assertTrue(sharedText(b).endsWith(Urls.SHARE_URL + "2/gid/4"));
    }
}
