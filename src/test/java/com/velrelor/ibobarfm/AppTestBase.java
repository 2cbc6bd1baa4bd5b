package com.velrelor.ibobarfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.velrelor.ibobarfm.commons.SharedPreManager;
import com.velrelor.ibobarfm.net.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** Starts the stub API server on the proxy port that the build points the app's hostnames at; screen helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;

    /** Also restarts it (fresh seed) after server.stop(). */
    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(Integer.parseInt(System.getProperty("http.proxyPort", "8090")));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's network answers come back on it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000; // the first test in a JVM also loads and instruments the classes
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    protected static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    protected static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    protected static void waitToast(String text) { waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())); }

    /** Acts logged in as uid (0: logged out), the way login and logout leave the stored and the app-wide id. */
    protected static void login(int uid) {
        new SharedPreManager(MainApplication.getInstance()).saveInt(SharedPreManager.USER_KEY, uid > 0 ? uid : -1);
        MainApplication.getInstance().mUserId = uid;
    }

    /** The server's answer to a request (key, value, ...), read by the app's own HttpUtil. */
    protected static JsonObject api(String url, Object... kv) {
        Map<String, Object> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], kv[i + 1]);
        return HttpUtil.postResposeJsonObject(url, p, MainApplication.getInstance(), false);
    }

    /** The first tag that a book page's intent carries for its details tab. */
    @SuppressWarnings("unchecked")
    protected static String firstTag(Intent book) {
        return ((java.util.List<com.velrelor.ibobarfm.json.BookTagInfo>) book.getSerializableExtra("booktaginfo")).get(0).getName();
    }

    protected static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    protected static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /** A text in the list's row at that adapter position. */
    protected static String rowText(RecyclerView list, int position, int id) {
        return text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    /** Lays the list out (tall enough for every row) so its rows are its children. */
    protected static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    protected static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    /** The latest dialog's message, null if it is not showing. */
    protected static String dialogMessage() {
        return dialog().isShowing() ? ((TextView) dialog().findViewById(android.R.id.message)).getText().toString() : null;
    }

    protected static void okDialog() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits for the activity's next started intent, which must open that screen. */
    protected static Intent started(Activity from, Class<? extends Activity> screen) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The text of the share chooser the activity started last. */
    protected static String sharedText(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The page's retry layer, shown after a load with the server down (no-data toast); the server is then started again. */
    protected View failedLoadRetry(Activity page) throws Exception {
        View retry = page.findViewById(R.id.state_container);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(page.getString(R.string.load_nodata), ShadowToast.getTextOfLatestToast());
        startServer();
        return retry;
    }

    /** Waits until the app's AsyncTasks started so far have run in the background (their answers wait for the main thread). */
    protected static void awaitTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown); // the same serial executor as execute()
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    /** Opens the screen and leaves it while it loads: its progress dialog goes with it, the load's answer then changes nothing. */
    protected <A extends Activity> A leftWhileLoading(ActivityController<A> screen) throws InterruptedException {
        synchronized (server) { // the server answers nothing meanwhile
            screen.setup().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        awaitTasks();
        idle();
        return screen.get();
    }

    /** The rows a screen's list holds once its load, left while it ran, has come back. */
    protected int rowsAfterLeaving(Class<? extends Activity> c) throws InterruptedException {
        Activity left = leftWhileLoading(Robolectric.buildActivity(c));
        return ((RecyclerView) left.findViewById(R.id.rv_collect_booklist)).getAdapter().getItemCount();
    }
}
