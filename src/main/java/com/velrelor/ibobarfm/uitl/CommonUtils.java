package com.velrelor.ibobarfm.uitl;

import android.content.Context;

public class CommonUtils {

    /**
     * 状态栏高度（像素），取不到为 0
     */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
