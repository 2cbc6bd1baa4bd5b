/*
 * Subclass of the androidx divider decoration that adds nothing, so lists draw the theme's
 * standard divider.
 */
package com.velrelor.ibobarfm.widget;

import android.content.Context;

/**
 * 列表分割线：androidx 的 DividerItemDecoration（主题的 listDivider）
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
