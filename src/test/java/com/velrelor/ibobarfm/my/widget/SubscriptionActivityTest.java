/*
 * Robolectric tests of SubscriptionActivity's auto-renew display. Each check opens a fresh screen
 * as user 1 and waits for the state label. With no subscription, the source row stays hidden.
 * After the test puts a status-1 "sub" entry on the server, the source shows. With the server
 * stopped, the label shows the read-failure text.
 */
package com.velrelor.ibobarfm.my.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** The user's auto-renew state and source from the server. */
public class SubscriptionActivityTest extends AppTestBase {

    private SubscriptionActivity open() {
        login(1);
        return Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
    }

    @Test
    public void subscriptionState() {
        SubscriptionActivity off = open();
        waitFor(() -> text(off, R.id.sub_state).equals("未开通自动续费"));
        assertEquals(View.GONE, off.findViewById(R.id.lay_sub_source).getVisibility());

        // 测试代码模拟服务器上的一个订阅
        server.userData(1).put("sub", new HashMap<>(Map.of("status", 1, "source", "Google Play")));
        // A second activity is needed because the first one has already read and shown the state
        // from before the change.
        SubscriptionActivity on = open();
        waitFor(() -> text(on, R.id.sub_state).equals("已开通自动续费"));
        assertEquals("Google Play", text(on, R.id.sub_source));
        assertEquals(View.VISIBLE, on.findViewById(R.id.lay_sub_source).getVisibility());
    }

    @Test
    public void serverDown() {
        server.stop();
        SubscriptionActivity a = open();
        waitFor(() -> text(a, R.id.sub_state).equals("读取失败"));
    }
}
