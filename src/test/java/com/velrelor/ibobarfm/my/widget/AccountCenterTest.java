/*
 * Walks a freshly registered email-only user from MineActivity into the account center, then
 * through the phone-bind and change-password screens and logout. Each screen is opened with
 * openNext, which makes the new activity the shared field a, so the inherited view helpers act on
 * the newest screen. Returning to an earlier screen means reassigning a, as
 * center.pause().resume() does.
 */
package com.velrelor.ibobarfm.my.widget;

import static org.junit.Assert.*;

import android.app.Activity;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.Urls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The account center: bind states, bind a phone with a code, change the password, logout. */
public class AccountCenterTest extends AccountTestBase {
    ActivityController<MineActivity> mine;
    ActivityController<AcountCenterActivity> center;

    /** A user registered by email alone (no phone), given a nickname, logged in; Mine opens the account center. */
    void openAsNewEmailUser() throws Exception {
        api(Urls.ACCOUNT_GET_CODE_EMAIL, "email", "new+1@audio.test", "k", "1");
        int uid = api(Urls.ACCOUNT_REGISTER, "login_name", "new+1@audio.test", "login_pass", "secret1",
                "code", server.lastCode("new+1@audio.test"), "login_type", "email").getAsJsonObject("uid_info").get("uid").getAsInt();
        // Set on the server before login, so the Mine screen shows this nickname when it loads the
        // user.
        server.userData(uid).put("nickname", "新來的");
        login(uid);
        mine = Robolectric.buildActivity(MineActivity.class).setup();
        a = mine.get();
        waitFor(() -> text(R.id.bind_email_state).length() > 0);
        assertEquals("新來的", text(R.id.my_account_name));
        // the nickname is no phone: the phone row stays open for binding
        assertEquals("", text(R.id.bind_phone_state));
        assertTrue(v(R.id.my_phone_bind).isEnabled());
        click(R.id.my_ac);
        center = openNext(AcountCenterActivity.class);
        waitFor(() -> text(R.id.bind_email_state).length() > 0);
    }

    <T extends Activity> ActivityController<T> openNext(Class<T> type) {
        // The new screen is built from the intent that started(a, type) returns for the current
        // screen, not from a bare intent.
        ActivityController<T> c = Robolectric.buildActivity(type, started(a, type)).setup();
        a = c.get();
        return c;
    }

    @Test
    public void bindPhoneChangePswLogout() throws Exception {
        openAsNewEmailUser();
        assertEquals("new****udio.test", text(R.id.bind_email_state));
        assertFalse(v(R.id.ac_email_bind).isEnabled());
        assertEquals("", text(R.id.bind_phone_state));
        assertTrue(v(R.id.ac_phone_bind).isEnabled());

        click(R.id.ac_phone_bind);
        Activity bind = openNext(BindAcountActivity.class).get();
        // This phone already belongs to the seeded user, so asking for a code is refused with
        // account_has.
        type(R.id.bind_account_edit, "13812345678");
        click(R.id.bind_get_code_btn);
        waitToast(R.string.account_has);
        type(R.id.bind_account_edit, "13911111111");
        click(R.id.bind_get_code_btn);
        waitToast(R.string.check_phone);
        String code = server.lastCode("13911111111");
        // wrong(code) yields a six-digit code that differs from the one sent, so the server must
        // refuse it.
        type(R.id.bind_code_edit, wrong(code));
        click(R.id.bind_confirm_btn);
        waitToast(R.string.code_error);
        type(R.id.bind_code_edit, code);
        click(R.id.bind_confirm_btn);
        waitFor(bind::isFinishing);
        assertEquals(a.getString(R.string.acc_bind_success), ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the center reloads its bind info, after which the new phone shows
        // masked as 139****1111.
        a = center.pause().resume().get();
        waitFor(() -> text(R.id.bind_phone_state).length() > 0);
        assertEquals("139****1111", text(R.id.bind_phone_state));
        assertFalse(v(R.id.ac_phone_bind).isEnabled());

        click(R.id.ac_changepsw);
        Activity change = openNext(ChangePswActivity.class).get();
        // The wrong old password is refused first. Then the correct old password with an identical
        // new one is refused as unchanged. Only a different new password succeeds.
        type(R.id.changepsw_old_edit, "wrong1");
        type(R.id.changepsw_new_edit, "secret2");
        type(R.id.changepsw_new2_edit, "secret2");
        click(R.id.changepsw_confirm_btn);
        waitToast(R.string.psw_error);
        type(R.id.changepsw_old_edit, "secret1");
        type(R.id.changepsw_new_edit, "secret1");
        type(R.id.changepsw_new2_edit, "secret1");
        click(R.id.changepsw_confirm_btn);
        waitToast(R.string.changepsw_oldpsw_same);
        type(R.id.changepsw_new_edit, "secret2");
        type(R.id.changepsw_new2_edit, "secret2");
        click(R.id.changepsw_confirm_btn);
        waitFor(change::isFinishing);
        assertEquals(a.getString(R.string.acc_changepsw_success), ShadowToast.getTextOfLatestToast());
        // Logging in through the API with the newly bound phone and the new password shows that
        // both changes reached the server; a result of 1 is what a successful login returns here.
        assertEquals(1, api(Urls.ACCOUNT_LOGIN, "login_name", "13911111111", "login_pass", "secret2").get("result").getAsInt());

        a = center.pause().resume().get();
        click(R.id.ac_exit);
        okDialog();
        // Logout stores -1 as the uid and resets mUserId to 0, and the center's email row is
        // cleared and enabled again.
        assertEquals(-1, storedUid());
        assertEquals(0, MainApplication.getInstance().mUserId);
        assertEquals("", text(R.id.bind_email_state));
        assertTrue(v(R.id.ac_email_bind).isEnabled());

        a.onBackPressed();
        a = mine.pause().resume().get();
        assertTrue(current() instanceof NoLoginFragment);
    }

    /** Bind and change-password forms: each input error shows its message and sends nothing. */
    @Test
    public void inputErrors() throws Exception {
        openAsNewEmailUser();
        // Baseline count, so the final check counts only the toasts shown by this test's taps.
        int toasts = ShadowToast.shownToastCount();
        click(R.id.ac_phone_bind);
        openNext(BindAcountActivity.class);
        click(R.id.bind_get_code_btn);
        // The get-code button checks the account itself and reports by toast; the confirm button
        // reports through field errors instead.
        assertEquals(a.getString(R.string.error_account_not_empty), ShadowToast.getTextOfLatestToast());
        type(R.id.bind_account_edit, "new@audio.test");
        click(R.id.bind_get_code_btn);
        assertEquals(a.getString(R.string.register_account_format_error), ShadowToast.getTextOfLatestToast());
        click(R.id.bind_confirm_btn);
        assertError(R.id.bind_account_edit, R.string.register_account_format_error);
        assertError(R.id.bind_code_edit, R.string.error_code_not_empty);
        type(R.id.bind_account_edit, "");
        click(R.id.bind_confirm_btn);
        assertError(R.id.bind_account_edit, R.string.error_account_not_empty);

        // The bind screen is left open; pointing a back at the center is enough for the helpers to
        // click there.
        a = center.get();
        click(R.id.ac_changepsw);
        openNext(ChangePswActivity.class);
        click(R.id.changepsw_confirm_btn);
        assertError(R.id.changepsw_old_edit, R.string.error_psw_not_empty);
        assertError(R.id.changepsw_new_edit, R.string.error_psw_not_empty);
        assertError(R.id.changepsw_new2_edit, R.string.error_psw_not_empty);
        type(R.id.changepsw_old_edit, "secret1");
        type(R.id.changepsw_new_edit, "secret2");
        type(R.id.changepsw_new2_edit, "secret3");
        click(R.id.changepsw_confirm_btn);
        assertError(R.id.changepsw_new2_edit, R.string.register_error_psw_not_same);

        idle();
        // Exactly two more: the empty-account and bad-format toasts from the get-code button.
        // Field errors add no toasts.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }
}
