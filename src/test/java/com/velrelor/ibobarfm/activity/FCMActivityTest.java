/*
 * Checks that the push screen's two buttons report through toasts: subscribing shows
 * msg_subscribed, and logging the token shows the instance token in msg_token_fmt. It runs on the
 * plain Robolectric runner without the app's shared test base.
 */
package com.velrelor.ibobarfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velrelor.ibobarfm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The push screen subscribes to its topic and shows the install's token. */
@RunWith(RobolectricTestRunner.class)
public class FCMActivityTest {

    @Test
    public void subscribeAndToken() {
        FCMActivity activity = Robolectric.buildActivity(FCMActivity.class).setup().get();

        activity.findViewById(R.id.subscribeButton).performClick();
        // The subscribe result arrives through a callback queued on the main looper, so the looper
        // is idled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.msg_subscribed), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.logTokenButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The token is read again from FirebaseInstanceId and must be non-empty. It is then
        // formatted into the expected toast text.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertTrue(token.length() > 0);
        assertEquals(activity.getString(R.string.msg_token_fmt, token), ShadowToast.getTextOfLatestToast());
    }
}
