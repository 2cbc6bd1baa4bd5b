/*
 * Checks the about screen's labels and CommentActivity's feedback form. Blank input is refused
 * with a toast. A real message is stored by the test server under the logged-in uid and closes the
 * screen. A stopped server keeps the screen open and shows a failure toast.
 */
package com.velrelor.ibobarfm.my.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velrelor.ibobarfm.AppTestBase;
import com.velrelor.ibobarfm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The about screen; feedback sent to the server. */
public class AboutCommentTest extends AppTestBase {

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = about.findViewById(R.id.about_version);
        assertEquals("当前版本：1.0", version.getText().toString());
        // The app name is read as the second child of the version label's parent, so this check
        // depends on that layout order.
        TextView name = (TextView) ((ViewGroup) version.getParent()).getChildAt(1);
        assertEquals("有聲書", name.getText().toString());
    }

    @Test
    public void feedbackSent() {
        login(1);
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class).setup().get();
        EditText text = comment.findViewById(R.id.comment_content);

        // Whitespace-only text counts as empty; the later check that the server holds exactly one
        // entry shows that this tap sent nothing.
        text.setText("   ");
        comment.findViewById(R.id.comment_send).performClick();
        idle();
        assertEquals("请先输入反馈内容", ShadowToast.getTextOfLatestToast());

        text.setText("希望多些廣播劇");
        comment.findViewById(R.id.comment_send).performClick();
        waitFor(comment::isFinishing);
        assertEquals("反馈已发送，谢谢！", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> stored = server.feedback();
        assertEquals(1, stored.size());
        assertEquals("希望多些廣播劇", stored.get(0).get("content"));
        // Compared through Number so the check does not depend on which numeric type the stored
        // uid has.
        assertEquals(1L, ((Number) stored.get(0).get("uid")).longValue());
    }

    @Test
    public void feedbackServerDown() {
        server.stop();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class).setup().get();
        ((EditText) comment.findViewById(R.id.comment_content)).setText("建議");
        comment.findViewById(R.id.comment_send).performClick();
        waitToast("发送失败，请稍后再试");
        // A failed send leaves the form open with its text, so it can be sent again.
        assertFalse(comment.isFinishing());
    }
}
