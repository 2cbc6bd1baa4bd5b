/*
 * Opens MineActivity as the seeded user 1 and checks what the account fragment loads from the test
 * server: the name, the masked binds, the disabled bind rows and the VIP flag. The first test then
 * logs out back to the logged-out fragment.
 */
package com.velrelor.ibobarfm.my.widget;

import static org.junit.Assert.*;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

/** MineActivity logged in: the user, the masked binds, the VIP state; logout. */
public class AccountFragmentTest extends AccountTestBase {

    void openAsSeededUser() {
        login(1);
        a = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertTrue(current() instanceof AccountFragment);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void showsUserAndBindsThenLogsOut() {
        // Set to true first, so the later assertFalse shows that the user-info load overwrote it;
        // the seeded user is not a VIP.
        MainApplication.getInstance().isPaid = true;
        // characters 3-6 alone are masked, whatever they hold
        List<Map<String, Object>> binds = (List<Map<String, Object>>) server.userData(1).get("binds");
        binds.get(0).put("login_name", "abc+d@mail.test");
        binds.get(1).put("login_name", "13812341234");
        openAsSeededUser();
        waitFor(() -> text(R.id.bind_email_state).length() > 0);
        assertEquals("聽書人", text(R.id.my_account_name));
        assertEquals("abc****ail.test", text(R.id.bind_email_state));
        assertEquals("138****1234", text(R.id.bind_phone_state));
        assertFalse(v(R.id.my_email_bind).isEnabled());
        assertFalse(v(R.id.my_phone_bind).isEnabled());
        assertFalse(MainApplication.getInstance().isPaid);

        // Confirming the logout dialog swaps the frame to NoLoginFragment and stores -1 as the
        // uid.
        click(R.id.exit_account_btn);
        okDialog();
        assertTrue(current() instanceof NoLoginFragment);
        assertEquals(-1, storedUid());
        assertEquals(0, MainApplication.getInstance().mUserId);
    }

    /** isPaid from the server's user info: a lifetime VIP, or a VIP end time still ahead. */
    @Test
    public void vipState() {
        server.userData(1).put("vip_lift_time", 1L);
        openAsSeededUser();
        waitFor(() -> MainApplication.getInstance().isPaid);

        server.userData(1).put("vip_lift_time", 0L);
        // The end time is in seconds, one hour past now. isPaid is reset below, so only the second
        // load can set it again.
        server.userData(1).put("vip_end_time", System.currentTimeMillis() / 1000 + 3600);
        MainApplication.getInstance().isPaid = false;
        openAsSeededUser();
        waitFor(() -> MainApplication.getInstance().isPaid);
    }
}
