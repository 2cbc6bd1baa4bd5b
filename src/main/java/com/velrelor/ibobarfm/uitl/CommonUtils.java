/*
 * Helpers for screens built on the shared activity_base layout: they push the toolbar below the
 * status bar, make its back arrow act as the back key, and return the container that callers fill
 * with their own content.
 */
package com.velrelor.ibobarfm.uitl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;

public class CommonUtils {

    /**
     * 状态栏高度（像素），取不到为 0
     */
    public static int getStatusHeight(Context context) {
        // Looks up the platform's status_bar_height dimen by name; getIdentifier returns 0 when no
        // such resource exists, which gives the 0 result.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 使用 activity_base 的页面：记录界面，设置带返回键的工具栏和标题，返回内容区 fram_base
     */
    public static ViewGroup initBaseActivity(final AppCompatActivity activity, int titleRes) {
        MainApplication.getInstance().addActivity(activity);
        activity.setContentView(R.layout.activity_base);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Top padding equal to the status bar height moves the toolbar's content down by that
        // amount.
        toolbar.setPadding(0, getStatusHeight(activity), 0, 0);
        activity.setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only after setSupportActionBar above, so these calls
        // must follow it.
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.actionbar_back);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setTitle(titleRes);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow behaves like the system back key instead of navigating to a parent
                // screen.
                activity.onBackPressed();
            }
        });
        return activity.findViewById(R.id.fram_base);
    }
}
