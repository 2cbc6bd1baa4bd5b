/*
 * Stores the recommend page's last-opened day in a private SharedPreferences file reached through
 * one shared instance; isDayOpened compares a given day string with the saved one, and
 * setCurrentDate overwrites it.
 */
package com.velrelor.ibobarfm.uitl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推荐页的本地记录：当天是否已打开过；各栏目顺序
 */
public class PreferencesUtility {

    private static final String CURRENT_DATE = "current_date";

    private static PreferencesUtility sInstance;
    private final SharedPreferences mPreferences;

    private PreferencesUtility(Context context) {
        mPreferences = context.getSharedPreferences("ibobarfm_recommend", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesUtility getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferencesUtility(context.getApplicationContext());
        }
        return sInstance;
    }

    //保存的日期与 day 相同，即今天已打开过
    public boolean isDayOpened(String day) {
        // equals is called on day, so day must not be null.
        return day.equals(mPreferences.getString(CURRENT_DATE, ""));
    }

    public void setCurrentDate(String day) {
        // apply writes to disk in the background, but isDayOpened sees the new value right away.
        mPreferences.edit().putString(CURRENT_DATE, day).apply();
    }

    //栏目顺序，空格分隔（没有修改它的界面，固定不变）
    public String getItemPosition() {
        return "推荐歌单 最新专辑";
    }
}
