// Urls.SUB_STATE: POST uid -> {"info":{"status":0|1,"source":"..."}} (status 1 = auto-renewing, source = where it was bought), as VipFragment reads it.
package com.velrelor.ibobarfm.my.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.uitl.CommonUtils;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 自动续费：显示用户的订阅状态和来源（Urls.SUB_STATE）。
 */
public class SubscriptionActivity extends AppCompatActivity {
    private TextView mTvState, mTvSource;
    /**
     * mVLaySource wraps the source row; it is hidden when auto-renew is off.
     */
    private View mVLaySource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in CommentActivity, content is the container from initBaseActivity, with the layout
        // attached inside it.
        View content = getLayoutInflater().inflate(R.layout.activity_subscription,
                CommonUtils.initBaseActivity(this, R.string.settings_title_sub), true);
        mTvState = content.findViewById(R.id.sub_state);
        mTvSource = content.findViewById(R.id.sub_source);
        mVLaySource = content.findViewById(R.id.lay_sub_source);
        // The state is fetched once per creation, and nothing sets the texts until the reply
        // arrives.
        getSubState();
    }

    private void getSubState() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("uid", MainApplication.getInstance().mUserId);
        OkHttpUtils.post(Urls.SUB_STATE, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject info = new JSONObject(response).getJSONObject("info");
                    // Only status 0 counts as off; 1 or any other number shows on together with
                    // the source.
                    if (info.getInt("status") == 0) {
                        mTvState.setText(R.string.settings_sub_off);
                        mVLaySource.setVisibility(View.GONE);
                    } else {
                        mTvState.setText(R.string.settings_sub_on);
                        // getString throws if source is missing. The state text has already been
                        // set to on at that point; the catch then replaces it with the failure
                        // text, and the source row keeps its earlier visibility.
                        mTvSource.setText(info.getString("source"));
                        mVLaySource.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    mTvState.setText(R.string.settings_sub_fail);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed request leaves the source row as the layout has it.
                mTvState.setText(R.string.settings_sub_fail);
            }
        }, paramsMap);
    }
}
