/*
 * Robolectric tests of the two book-page activities, reached from a ranking-list tap and from a
 * banner-style intent. One shared assertion method checks book 1's header, tabs, track list and
 * details against the seeded server data, so both entry paths must render the same page. Further
 * tests cover the listen-count and star formatting, pages opened without a book id, and leaving
 * the page during a load. Failed loads are also covered: an empty-state view, and a retry view
 * that reloads the header when tapped.
 */
package com.velrelor.ibobarfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The book page from a list tap, and the book page by id from a banner tap. */
public class BookinfoActivityTest extends AppTestBase {

    /** Header, tracks tab and details tab of book 1 (江湖夜雨: 25300 listens, grade 8, tag 武俠). */
    private static void assertBookOnePage(Activity book) {
        assertEquals("江湖夜雨", text(book, R.id.book_title));
        assertEquals("江湖夜雨", ((Toolbar) book.findViewById(R.id.toolbar)).getTitle());
        assertEquals("林曉風", text(book, R.id.book_auth));
        // Only the end is compared because the text carries a prefix before the count. 25300
        // listens are expected to show as " 2" followed by the wan string.
        assertTrue(text(book, R.id.playlist_listen_count).endsWith(" 2" + book.getString(R.string.wan_str)));
        // The stars are the grade halved, so grade 8 gives 4.
        assertEquals(4f, ((RatingBar) book.findViewById(R.id.book_score)).getRating(), 0.01);
        TabLayout tabs = book.findViewById(R.id.sliding_tabs);
        assertEquals(book.getString(R.string.book_album), tabs.getTabAt(0).getText());
        assertEquals(book.getString(R.string.book_detil), tabs.getTabAt(1).getText());
        // the track list joins the page only once its own request has come back
        waitFor(() -> {
            RecyclerView list = book.findViewById(R.id.rv_booklist);
            return list != null && list.isAttachedToWindow() && list.findViewHolderForAdapterPosition(3) != null;
        });
        // The track list is looked up again after the wait because the view is only attached once
        // its request returns. Four tracks are expected, and row 1 holds "第一回 夜雨".
        RecyclerView tracks = book.findViewById(R.id.rv_booklist);
        assertEquals(4, tracks.getAdapter().getItemCount());
        assertEquals("第一回 夜雨", rowText(tracks, 1, R.id.song_title));
        assertEquals("一把舊劍，一場夜雨，少年踏入江湖。", text(book, R.id.book_detail_description));
        RecyclerView tags = book.findViewById(R.id.book_detail_tags);
        // The tag list fills on its own, so it needs a separate wait before its single row can be
        // read.
        waitFor(() -> tags.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, tags.getAdapter().getItemCount());
        assertEquals("武俠", rowText(tags, 0, R.id.bookinfo_tag_name));
    }

    @Test
    public void bookPageFromListTap() {
        // The list for rankingTag 2 has book 1 at position 0, which assertBookOnePage then checks
        // on the page that the tap opens.
        BooklistByRankingActivity ranking = Robolectric.buildActivity(BooklistByRankingActivity.class,
                new Intent().putExtra("rankingTag", 2)).setup().get();
        RecyclerView list = ranking.findViewById(R.id.rv_speaker_booklist);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // started() returns the intent the ranking page fired, and a new BookinfoActivity is built
        // from that intent to follow the tap.
        Intent intent = started(ranking, BookinfoActivity.class);
        assertBookOnePage(Robolectric.buildActivity(BookinfoActivity.class, intent).setup().get());
    }

    @Test
    public void listensWanRuleAndStars() {
        // open count -> text after the earphone icon; grade -> stars (grade / 2)
        String[][] cases = {{"12345", " 1万", "7", "3.5"}, {"10000", " 10000", "10", "5"}, {null, " 0", null, "0"}};
        // Each row holds the open count extra, the expected text after the icon, the grade extra
        // and the expected stars. Traced: 12345 becomes " 1" plus the wan string, exactly 10000
        // stays " 10000", and a missing count gives " 0". Grade 7 gives 3.5 stars, and a missing
        // grade gives 0 stars.
        for (String[] c : cases) {
            Intent intent = new Intent().putExtra("bookid", "2").putExtra("bookname", "月下書")
                    .putExtra("bookopencount", c[0]).putExtra("bookgrade", c[2]);
            BookinfoActivity book = Robolectric.buildActivity(BookinfoActivity.class, intent).setup().get();
            // The "万" in the table stands for the app's wan_str resource, so the expected text is
            // built from that resource.
            assertEquals("icon" + c[1].replace("万", book.getString(R.string.wan_str)), text(book, R.id.playlist_listen_count));
            assertEquals(Float.parseFloat(c[3]), ((RatingBar) book.findViewById(R.id.book_score)).getRating(), 0.01);
        }
    }

    @Test
    public void bookByIdFromBanner() {
        // the banner builds: "bookid" = "" + gid (String), "bookcategoryid" = cid (int)
        Intent intent = new Intent().putExtra("bookid", "1").putExtra("bookcategoryid", 1);
        BookinfoByIDActivity book = Robolectric.buildActivity(BookinfoByIDActivity.class, intent).setup().get();
        waitFor(() -> text(book, R.id.book_title).length() > 0);
        // The play count view shows the raw number 25300, while the listen count shows the wan
        // form.
        assertEquals("25300", text(book, R.id.album_play_count));
        assertBookOnePage(book);
    }

    @Test
    public void pagesCreatedWithoutBookId() throws Exception {
        // no extras: the header is hidden (the page's own path for that case), the track list tab is built
        BookinfoActivity plain = Robolectric.buildActivity(BookinfoActivity.class).setup().get();
        // With no extras the header is hidden, but the track tab is still built, so the test waits
        // for its list view to appear.
        assertEquals(View.GONE, plain.findViewById(R.id.headerdetail).getVisibility());
        waitFor(() -> plain.findViewById(R.id.rv_booklist) != null);
        // by id, with no "bookid": the category's first book loads into the header
        BookinfoByIDActivity byCate = Robolectric.buildActivity(BookinfoByIDActivity.class,
                new Intent().putExtra("bookcategoryid", 1)).setup().get();
        waitFor(() -> text(byCate, R.id.book_title).equals("江湖夜雨"));
    }

    @Test
    public void bookByIdLeftWhileLoadingBuildsNothing() throws Exception {
        // The page is left while its request is in flight, so the answer must not reach the header
        // and the title stays empty.
        Activity left = leftWhileLoading(Robolectric.buildActivity(BookinfoByIDActivity.class,
                new Intent().putExtra("bookid", "1").putExtra("bookcategoryid", 1)));
        assertEquals("", text(left, R.id.book_title));
    }

    @Test
    public void bookByIdFailedLoadShowsRetryThenLoads() throws Exception {
        Intent unknown = new Intent().putExtra("bookid", "999").putExtra("bookcategoryid", 1);
        // For an unknown id the server answers without data, and the page shows its state
        // container instead of a header.
        View none = Robolectric.buildActivity(BookinfoByIDActivity.class, unknown).setup().get().findViewById(R.id.state_container);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        // With the server stopped, the next page's request cannot connect, which brings up the
        // retry view rather than the empty state.
        server.stop();
        Intent intent = new Intent().putExtra("bookid", "1").putExtra("bookcategoryid", 1);
        BookinfoByIDActivity book = Robolectric.buildActivity(BookinfoByIDActivity.class, intent).setup().get();
        View retry = failedLoadRetry(book);
        assertEquals("", text(book, R.id.book_title));
        retry.performClick();
        waitFor(() -> text(book, R.id.book_title).equals("江湖夜雨"));
        // Once the book has loaded, the retry view is hidden again.
        assertEquals(View.GONE, retry.getVisibility());
    }
}
