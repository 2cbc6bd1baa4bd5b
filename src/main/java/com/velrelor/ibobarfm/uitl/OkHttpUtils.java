/*
 * Sends form-encoded POST requests on one shared OkHttpClient and hands back either the body text
 * or an exception through a ResultCallback. OkHttp delivers responses on its own background
 * threads, so both the success and the failure path repost to a main-looper Handler, and the
 * callbacks run on the UI thread.
 */
package com.velrelor.ibobarfm.uitl;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步表单 POST，结果回调在主线程
 */
public class OkHttpUtils {

    /**
     * One client serves every call, so connections and threads are shared among them.
     */
    private static final OkHttpClient mClient = new OkHttpClient();
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T response);

        public abstract void onFailure(Exception e);
    }

    /**
     * 表单 POST 请求，参数值按 String.valueOf 写入（HttpUtil 的同步请求也用它）
     */
    public static Request formPost(String url, Map<String, Object> params) {
        FormBody.Builder body = new FormBody.Builder();
        // Each value is turned into text; a null value is sent as the string "null".
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return new Request.Builder().url(url).post(body.build()).build();
    }

    public static void post(String url, final ResultCallback<String> callback, Map<String, Object> params) {
        mClient.newCall(formPost(url, params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status is turned into an IOException so that it reaches onFailure;
                    // a 404, for example, reports "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read here on the network thread; only the finished string is
                    // passed to the main thread.
                    final String text = response.body().string();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(text);
                        }
                    });
                } catch (IOException e) {
                    fail(callback, e);
                } finally {
                    // Closing in finally frees the connection whether reading succeeded or threw.
                    response.close();
                }
            }
        });
    }

    /**
     * Posts to the main looper just as the success path does, so callers receive both outcomes on
     * the same thread.
     */
    private static void fail(final ResultCallback<String> callback, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }
}
