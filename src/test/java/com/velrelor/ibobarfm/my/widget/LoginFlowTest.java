/*
 * Starts each test logged out on MineActivity's login-or-register chooser and drives the fragments
 * that replace one another in its frame. These cover the email and phone account steps,
 * registration, password login and password recovery. Outcomes are read from the stored uid and
 * mUserId, with 0 stored while no one has logged in. Refusals are read from toasts or field
 * errors. The last test walks all four forms through their local checks.
 */
package com.velrelor.ibobarfm.my.widget;

import static org.junit.Assert.*;

import android.view.View;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Logged out in MineActivity: register, log in, find the password, input errors. */
public class LoginFlowTest extends AccountTestBase {

    @Before
    public void openLoginReg() {
        a = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertTrue(current() instanceof NoLoginFragment);
        // Tapping the logged-out account name opens the chooser between email and phone.
        click(R.id.no_my_account_name);
        assertTrue(current() instanceof LoginRegFragment);
    }

    /** A new email registers with the code sent to it (a wrong code is refused) and a password. */
    @Test
    public void registerNewEmail() {
        click(R.id.login_reg_email_btn);
        assertTrue(current() instanceof LoginRegEmailFragment);
        type(R.id.reg_account_edit, "new@audio.test");
        // For an email the server does not know, the next step reveals the register view in the
        // same fragment instead of a login step.
        click(R.id.reg_next_btn);
        waitFor(() -> v(R.id.reg_register_view).getVisibility() == View.VISIBLE);
        click(R.id.reg_get_code_btn);
        waitToast(R.string.check_email);
        type(R.id.reg_psw_edit, "secret1");
        type(R.id.reg_psw2_edit, "secret1");
        // wrong() gives a code other than the one the test server sent to this address.
        type(R.id.reg_code_edit, wrong(server.lastCode("new@audio.test")));
        click(R.id.reg_register_btn);
        waitToast(R.string.code_error);
        // A refused registration stores no uid; 0 is the value before any login.
        assertEquals(0, storedUid());

        type(R.id.reg_code_edit, server.lastCode("new@audio.test"));
        click(R.id.reg_register_btn);
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        // The new account gets a uid above the seeded user 1, and that uid becomes both the stored
        // and the in-memory user id.
        assertTrue(storedUid() > 1);
        assertEquals(storedUid(), MainApplication.getInstance().mUserId);
    }

    /** An existing phone goes to the password step; a wrong password is refused, the right one logs in. */
    @Test
    public void loginExistingPhone() {
        click(R.id.login_reg_phone_btn);
        type(R.id.reg_account_edit, "13812345678");
        click(R.id.reg_next_btn);
        // A known phone number moves on to LoginPhoneFragment, which shows the number it was
        // given.
        waitFor(() -> current() instanceof LoginPhoneFragment);
        assertEquals("13812345678", text(R.id.account_txt));
        // Set to true so the final assertFalse shows that login reloads the VIP flag; user 1 is
        // not a VIP.
        MainApplication.getInstance().isPaid = true;
        type(R.id.login_psw_edit, "abc999");
        click(R.id.login_btn);
        waitToast(R.string.psw_error);
        assertEquals(0, storedUid());

        type(R.id.login_psw_edit, "abc123");
        click(R.id.login_btn);
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, storedUid());
        assertEquals(1, MainApplication.getInstance().mUserId);
        assertFalse(MainApplication.getInstance().isPaid);
    }

    /** Forgot password from the email login step: code, refusals, new password, then log in with it. */
    @Test
    public void findPasswordThenLogin() {
        click(R.id.login_reg_email_btn);
        type(R.id.reg_account_edit, "reader@audio.test");
        click(R.id.reg_next_btn);
        waitFor(() -> current() instanceof LoginEmailFragment);
        // The forgot link is on the email login step; the recovery form replaces that step in the
        // same frame.
        click(R.id.forgot_psw_txt);
        assertTrue(current() instanceof FindPswFragment);

        type(R.id.find_account_edit, "nobody@audio.test");
        click(R.id.find_get_code_btn);
        waitToast(R.string.account_null);
        type(R.id.find_account_edit, "reader@audio.test");
        click(R.id.find_get_code_btn);
        waitToast(R.string.check_email);
        String code = server.lastCode("reader@audio.test");
        type(R.id.find_code_edit, code);
        // abc123 is the account's current password, so the server refuses it as unchanged even
        // with the right code.
        type(R.id.find_psw_edit, "abc123");
        type(R.id.find_psw2_edit, "abc123");
        click(R.id.find_confirm_btn);
        waitToast(R.string.changepsw_oldpsw_same);
        type(R.id.find_code_edit, wrong(code));
        type(R.id.find_psw_edit, "newpass1");
        type(R.id.find_psw2_edit, "newpass1");
        click(R.id.find_confirm_btn);
        waitToast(R.string.code_error);
        // Only the code is corrected; the new password fields still hold newpass1.
        type(R.id.find_code_edit, code);
        click(R.id.find_confirm_btn);
        waitToast(R.string.find_success);
        // Success returns to the email login step, where the new password now logs in as user 1.
        assertTrue(current() instanceof LoginEmailFragment);

        type(R.id.login_psw_edit, "newpass1");
        click(R.id.login_btn);
        waitFor(a::isFinishing);
        assertEquals(1, storedUid());
    }

    /** Every input error of the four forms shows its message and sends nothing; a quick second tap does no harm. */
    @Test
    public void inputErrors() {
        click(R.id.login_reg_email_btn);
        click(R.id.reg_next_btn);
        assertError(R.id.reg_account_edit, R.string.error_account_not_empty);
        type(R.id.reg_account_edit, "new@audio");
        click(R.id.reg_next_btn);
        assertError(R.id.reg_account_edit, R.string.register_account_format_error);
        type(R.id.reg_account_edit, "new@audio.test");
        click(R.id.reg_next_btn);
        waitFor(() -> v(R.id.reg_register_view).getVisibility() == View.VISIBLE);
        click(R.id.reg_register_btn);
        assertError(R.id.reg_code_edit, R.string.error_code_not_empty);
        assertError(R.id.reg_psw_edit, R.string.error_psw_not_empty);
        assertError(R.id.reg_psw2_edit, R.string.error_psw_not_empty);
        type(R.id.reg_code_edit, "123456");
        // Worked lengths: passwords of 5 and 13 characters both fail the length check, while the
        // 6- and 7-character passwords used elsewhere pass.
        type(R.id.reg_psw_edit, "12345");
        type(R.id.reg_psw2_edit, "1234567890123");
        click(R.id.reg_register_btn);
        assertError(R.id.reg_psw_edit, R.string.error_length);
        assertError(R.id.reg_psw2_edit, R.string.error_length);
        type(R.id.reg_psw_edit, "secret1");
        type(R.id.reg_psw2_edit, "secret2");
        click(R.id.reg_register_btn);
        assertError(R.id.reg_psw2_edit, R.string.register_error_psw_not_same);

        // Back returns from the email form to the chooser, so the phone path can be tried.
        a.onBackPressed();
        tapTwice(R.id.login_reg_phone_btn); // quick taps open it, each its own step
        type(R.id.reg_account_edit, "reader@audio.test");
        click(R.id.reg_next_btn);
        // The phone form refuses an email address as the wrong format.
        assertError(R.id.reg_account_edit, R.string.register_account_format_error);
        type(R.id.reg_account_edit, "13812345678");
        click(R.id.reg_next_btn);
        waitFor(() -> current() instanceof LoginPhoneFragment);
        click(R.id.login_btn);
        assertError(R.id.login_psw_edit, R.string.error_psw_not_empty);
        type(R.id.login_psw_edit, "12345");
        click(R.id.login_btn);
        assertError(R.id.login_psw_edit, R.string.error_length);

        tapTwice(R.id.forgot_psw_txt);
        // On the recovery form the get-code button reports by toast, unlike the confirm button's
        // field errors; these are the test's only two toasts.
        click(R.id.find_get_code_btn);
        assertEquals(a.getString(R.string.error_account_not_empty), ShadowToast.getTextOfLatestToast());
        type(R.id.find_account_edit, "12345");
        click(R.id.find_get_code_btn);
        assertEquals(a.getString(R.string.register_account_format_error), ShadowToast.getTextOfLatestToast());
        click(R.id.find_confirm_btn);
        assertError(R.id.find_account_edit, R.string.register_account_format_error);
        assertError(R.id.find_code_edit, R.string.error_code_not_empty);
        assertError(R.id.find_psw_edit, R.string.error_psw_not_empty);
        type(R.id.find_account_edit, "13812345678");
        type(R.id.find_code_edit, "123456");
        type(R.id.find_psw_edit, "secret1");
        type(R.id.find_psw2_edit, "secret2");
        click(R.id.find_confirm_btn);
        assertError(R.id.find_psw2_edit, R.string.register_error_psw_not_same);

        // only the two toasts of the code button: no form above reached the server
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(0, storedUid());
    }

    /** Taps the view twice before the screen changes. */
    private void tapTwice(int id) {
        // Looked up once, so both clicks reach the same view even if the first one replaces the
        // fragment.
        View view = v(id);
        view.performClick();
        view.performClick();
    }
}
