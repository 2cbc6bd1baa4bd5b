/*
 * Shows short toasts and two confirm dialogs that start an activity when the user accepts. Both
 * dialogs go through showGoDialog, which differs only in the message and the target Intent. The
 * Intent is built before the dialog appears and started from the same context that showed it.
 */
package com.velrelor.ibobarfm.commons;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.my.widget.MineActivity;
import com.velrelor.ibobarfm.my.widget.VipActivity;

/**
 * 提示：toast 与需要登录、需要付费的对话框
 */
public class ShowManager {

    /**
     * Both overloads show a short toast and differ only in taking a string resource id or literal
     * text.
     */
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    //确定后打开“我的”页面登录
    public static void showNeedLoginDialog(Context context) {
        showGoDialog(context, R.string.core_need_login, new Intent(context, MineActivity.class));
    }

    //确定后打开 VIP 页面
    public static void showNeedPayDialog(Context context) {
        showGoDialog(context, R.string.core_need_pay, new Intent(context, VipActivity.class));
    }

    /**
     * The dialog has a hint title, the given message resource, a confirm button that starts the
     * intent, and a cancel button with no listener, which only dismisses. The context must be able
     * to host an AppCompat dialog, in practice a themed Activity.
     */
    private static void showGoDialog(final Context context, int message, final Intent intent) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.str_hint)
                .setMessage(message)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
