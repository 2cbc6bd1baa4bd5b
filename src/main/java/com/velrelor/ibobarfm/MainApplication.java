/*
 * Holds process-wide state for the app: a static handle to the one Application instance and its
 * context, the shared image display options, the user id and settings read from SharedPreManager
 * at startup, and a list of opened activities. onCreate must run before anything reads
 * getInstance, context or options, because they are only assigned there. Lifecycle callbacks count
 * started activities for isForeground and drop destroyed activities from the list that
 * finishAllActivity later closes. A lazily created daemon Timer and a Gson instance are shared,
 * and stopTimer clears the timer and mClose_time together.
 */
package com.velrelor.ibobarfm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velrelor.ibobarfm.commons.SharedPreManager;
import com.velrelor.ibobarfm.handler.HandlerUtil;
import com.velrelor.ibobarfm.service.MusicPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 全局应用：登录用户、付费状态、设置项、打开的界面和定时关闭
 */
public class MainApplication extends Application {

    /**
     * Assigned in onCreate, so it is null until the Application has been created.
     */
    public static MainApplication mInstance;
    public static Context context;
    public static DisplayImageOptions options;
    //定时关闭的时间点（毫秒），0 表示未设置
    public static long mClose_time;
    public static boolean isGoogleRenewing;

    /**
     * Read from SharedPreManager.USER_KEY at startup; screens such as RecordActivity send it as
     * the "uid" request parameter.
     */
    public int mUserId;
    public boolean isPaid;
    //非 wifi 下限制播放/下载
    public boolean net_limit;
    public boolean mIsReadMsg;
    //处于前台（已 start）的界面数
    private int mStartedCount;

    /**
     * Activities are added through addActivity and removed when destroyed; finishAllActivity
     * empties the list after finishing them.
     */
    private final List<Activity> mActivities = new ArrayList<>();
    private static Timer mTimer;
    private static Gson mGson;

    public static MainApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        context = getApplicationContext();

        // The same options object becomes the ImageLoader default and is also exposed statically.
        // One placeholder drawable covers loading, empty URI and failure, and images are cached
        // both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_disk_210)
                .showImageForEmptyUri(R.drawable.placeholder_disk_210)
                .showImageOnFail(R.drawable.placeholder_disk_210)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());
        Fresco.initialize(this);

        SharedPreManager pre = new SharedPreManager(this);
        mUserId = pre.getInt(SharedPreManager.USER_KEY);
        // SetFragment 存 0 为开启限制，1 为关闭
        net_limit = pre.getInt("NET_LIMIT") == 0;
        // Stored values other than -1, 1 and 2 leave AppCompat's default night mode unchanged.
        switch (pre.getInt("NIGHT_MODE")) {
            case -1:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case 1:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 2:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                break;
        }

        // Started and stopped callbacks come in pairs, so the count tracks visible activities:
        // with two started it is 2, and after one stops it is 1, which is still foreground.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { mStartedCount++; }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { mStartedCount--; }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { mActivities.remove(a); }
        });
    }

    //有界面在前台（Common.isAction 使用）
    public boolean isForeground() {
        return mStartedCount > 0;
    }

    public void addActivity(Activity activity) {
        // The contains check keeps each activity at most once, because several screens call
        // addActivity again when they navigate away.
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    /**
     * 关闭记录的全部界面并停止播放（定时关闭从计时线程调用，所以放到主线程执行）
     */
    public void finishAllActivity() {
        HandlerUtil.getInstance(this).post(new Runnable() {
            @Override
            public void run() {
                // playOrPause toggles playback, so it is only called while playing; otherwise it
                // would start the music instead of stopping it.
                if (MusicPlayer.isPlaying()) MusicPlayer.playOrPause();
                // The loop runs over a copy, so removals from mActivities while activities finish
                // cannot disturb it.
                for (Activity activity : new ArrayList<>(mActivities)) {
                    activity.finish();
                }
                mActivities.clear();
            }
        });
    }

    /**
     * Synchronized lazy creation, so concurrent callers share a single Gson instance.
     */
    public static synchronized Gson gsonInstance() {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson;
    }

    public static synchronized Timer getTimer() {
        if (mTimer == null) {
            // The Timer runs its thread as a daemon. A cancelled Timer cannot schedule again, so
            // stopTimer drops it and the next call here builds a fresh one.
            mTimer = new Timer(true);
        }
        return mTimer;
    }

    /**
     * 取消定时关闭
     */
    public static synchronized void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Reset to 0, the "not set" value, even when no timer existed.
        mClose_time = 0;
    }
}
