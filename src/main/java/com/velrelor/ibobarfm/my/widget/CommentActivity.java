// Urls.FEEDBACK: POST uid (user id), content (feedback text) -> {"result":1} sent, other result = failed.
package com.velrelor.ibobarfm.my.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.uitl.CommonUtils;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈：文字发送到 Urls.FEEDBACK。
 */
public class CommentActivity extends AppCompatActivity {
    private EditText mEditContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With attachToRoot true, inflate returns the container that initBaseActivity gives back,
        // not the layout root. content is therefore that container, and findViewById searches the
        // layout inflated into it.
        View content = getLayoutInflater().inflate(R.layout.activity_comment,
                CommonUtils.initBaseActivity(this, R.string.settings_title_comment), true);
        mEditContent = content.findViewById(R.id.comment_content);
        content.findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSend();
            }
        });
    }

    private void doSend() {
        String text = mEditContent.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces counts as empty and no request
        // is sent.
        if (TextUtils.isEmpty(text)) {
            ShowManager.showToast(this, R.string.settings_comment_empty);
            return;
        }
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // uid is read from the application at send time, so the feedback goes under whichever user
        // is signed in then.
        paramsMap.put("uid", MainApplication.getInstance().mUserId);
        paramsMap.put("content", text);
        OkHttpUtils.post(Urls.FEEDBACK, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Only result 1 counts as success; any other number, 0 for example, shows the
                    // failure message and keeps the text so the user can resend.
                    if (new JSONObject(response).getInt("result") == 1) {
                        ShowManager.showToast(CommentActivity.this, R.string.settings_comment_sent);
                        // The screen closes only after the server has accepted the text.
                        finish();
                    } else {
                        ShowManager.showToast(CommentActivity.this, R.string.settings_comment_fail);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that has no integer result, ends up here and is
                    // treated like a rejected send.
                    ShowManager.showToast(CommentActivity.this, R.string.settings_comment_fail);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Failures reported by OkHttpUtils show the same message as a rejected reply.
                ShowManager.showToast(CommentActivity.this, R.string.settings_comment_fail);
            }
        }, paramsMap);
    }
}
