/*
 * Thin wrapper over one private SharedPreferences file that stores int and boolean settings by
 * key. Writes use apply, so a save returns before the value reaches disk, while reads right after
 * it already see the new value.
 */
package com.velrelor.ibobarfm.commons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的设置与登录用户（未保存的 int 为 0，boolean 为 true：唯一的读取者 BookInfoListFragment 以 true 表示正序）
 */
public class SharedPreManager {

    //登录用户 ID
    public static final String USER_KEY = "user_id";

    private final SharedPreferences mPreferences;

    public SharedPreManager(Context context) {
        // Every instance opens the same named file, so values written through one instance are
        // visible to the others.
        mPreferences = context.getSharedPreferences("ibobarfm_config", Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void saveInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, true);
    }

    public void saveBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
