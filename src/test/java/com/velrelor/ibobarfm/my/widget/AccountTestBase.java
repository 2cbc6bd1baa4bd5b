package com.velrelor.ibobarfm.my.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.SharedPreManager;

/** Screen helpers for the account tests: views of the shown screen, typing, clicks, toasts, errors. */
abstract class AccountTestBase extends AppTestBase {
    Activity a;

    /** The fragment shown in MineActivity's frame. */
    Fragment current() {
        idle();
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.frame_mine);
    }

    View v(int id) {
        return a instanceof MineActivity ? current().getView().findViewById(id) : a.findViewById(id);
    }

    void type(int id, String text) { ((EditText) v(id)).setText(text); }

    void click(int id) { v(id).performClick(); }

    String text(int id) { return ((TextView) v(id)).getText().toString(); }

    /** The form's field shows this message. */
    void assertError(int field, int message) {
        idle();
        assertEquals(a.getString(message), String.valueOf(((EditText) v(field)).getError()));
    }

    int storedUid() { return new SharedPreManager(a).getInt(SharedPreManager.USER_KEY); }

    /** A code other than the one sent. */
    static String wrong(String code) { return "000000".equals(code) ? "111111" : "000000"; }

    void waitToast(int message) { waitToast(a.getString(message)); }
}
