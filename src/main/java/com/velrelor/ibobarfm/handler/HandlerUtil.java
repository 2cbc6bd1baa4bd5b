/*
 * Hands out one Handler bound to the main looper, created on the first call and shared by all
 * callers.
 */
package com.velrelor.ibobarfm.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {

    private static Handler sHandler;

    //主线程上的同一个 Handler
    public static synchronized Handler getInstance(Context context) {
        // synchronized stops two threads that call this at the same time from each creating a
        // Handler.
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }
}
