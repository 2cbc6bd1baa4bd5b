/*
 * Test screen for push messaging. On Android O and later it first creates a low-importance
 * notification channel whose id and name come from string resources, so notifications can be
 * shown. It logs any extras the launching intent carries, such as those from a tapped
 * notification, including "bookid" and "cateid". One button subscribes the device to the "weather"
 * topic; the other fetches the current instance ID token. Both report the outcome in a log line
 * and a toast.
 */
package com.velrelor.ibobarfm.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velrelor.ibobarfm.R;

public class FCMActivity extends AppCompatActivity {

    private static final String TAG = "FCMActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fcm);

        // Notification channels exist only from API 26, and there notifications posted without one
        // are not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists does not add a second one, so this is
            // safe on every launch.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }
        // Log any data passed in the intent extras
        if (getIntent().getExtras() != null) {
            Log.d(TAG, "onCreate: getIntent().getExtras()="+
                    getIntent().getExtras().toString());
            // bookid and cateid are logged by name; a missing key prints null.
            Log.d(TAG, "onCreate: data book ="+
                    getIntent().getExtras().get("bookid") + "  cateid=" + getIntent().getExtras().get("cateid"));
            // Logs every extra key and value, whatever keys the sender used.
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.d(TAG, "intent Key: " + key + " Value: " + value);
            }
        }

        Button subscribeButton = findViewById(R.id.subscribeButton);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Subscribing to weather topic");
                FirebaseMessaging.getInstance().subscribeToTopic("weather")
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                String msg = getString(R.string.msg_subscribed);
                                // The message defaults to success and switches to the failure text
                                // only when the task did not succeed.
                                if (!task.isSuccessful()) {
                                    msg = getString(R.string.msg_subscribe_failed);
                                }
                                Log.d(TAG, msg);
                                Toast.makeText(FCMActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

        Button logTokenButton = findViewById(R.id.logTokenButton);
        logTokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get token
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(Task<InstanceIdResult> task) {
                                // On failure only a warning with the exception is logged, and no
                                // toast is shown.
                                if (!task.isSuccessful()) {
                                    Log.w(TAG, "getInstanceId failed", task.getException());
                                    return;
                                }

                                // Get new Instance ID token
                                String token = task.getResult().getToken();

                                // Log and toast
                                String msg = getString(R.string.msg_token_fmt, token);
                                Log.d(TAG, msg);
                                Toast.makeText(FCMActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }
}
