/*
 * Each ADD intent becomes one DownloadTask queued on a single background thread, so downloads run
 * one at a time in arrival order. The service registers itself as each task's listener and reposts
 * every event to the main thread. There it hands the event to every listener in the static list,
 * shared across service instances, that callers fill through addListener and removeListener.
 */
package com.velrelor.ibobarfm.downmusic;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载服务：收到 Down 发来的 com.velrelor.ibobarfm.downtaskadd 请求后，按顺序逐个执行 DownloadTask，
 * 并把任务事件在主线程转发给已注册的监听者（如 DownActivity）
 */
public class DownService extends Service implements DownloadTaskListener {

    public static final String ACTION_ADD = "com.velrelor.ibobarfm.downtaskadd";

    /**
     * Static, so listeners stay registered across service restarts until removed; a listener left
     * registered is held for the life of the process.
     */
    private static final ArrayList<DownloadTaskListener> sListeners = new ArrayList<>();
    /**
     * One worker thread keeps downloads sequential; later requests wait in the executor's queue.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void addListener(DownloadTaskListener listener) {
        sListeners.add(listener);
    }

    public static void removeListener(DownloadTaskListener listener) {
        sListeners.remove(listener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or any other action queues nothing and simply releases this start request.
        if (intent != null && ACTION_ADD.equals(intent.getAction())) {
            // Each extra is read by key; a missing one arrives as null, and DownloadTask needs a
            // non-null url.
            final DownloadTask task = new DownloadTask(this, intent.getStringExtra("id"),
                    intent.getStringExtra("url"), intent.getStringExtra("name"),
                    intent.getStringExtra("artist"), intent.getStringExtra("album"));
            // The service is the task's listener, so each task event is reposted through post
            // below.
            task.setListener(this);
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    task.run();
                    // 只有最后一个请求的任务完成时才真正停止服务
                    stopSelf(startId);
                }
            });
        } else {
            stopSelf(startId);
        }
        // START_NOT_STICKY means that if the process is killed, queued requests are not
        // redelivered.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new work but does not interrupt a download already running.
        mExecutor.shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private interface Event {
        void send(DownloadTaskListener listener);
    }

    /**
     * 在主线程把事件交给每个监听者
     */
    private void post(final Event event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Iterating over a copy lets a listener remove itself during the callback without
                // a ConcurrentModificationException.
                for (DownloadTaskListener listener : new ArrayList<>(sListeners)) {
                    event.send(listener);
                }
            }
        });
    }

    @Override
    public void onPrepare(DownloadTask downloadTask) {
        // Listeners receive the same mutable task, so on the main thread they read its fields as
        // they are then, which may be later than the event.
        post(l -> l.onPrepare(downloadTask));
    }

    @Override
    public void onStart(DownloadTask downloadTask) {
        post(l -> l.onStart(downloadTask));
    }

    @Override
    public void onDownloading(DownloadTask downloadTask) {
        post(l -> l.onDownloading(downloadTask));
    }

    // 任务不支持暂停和取消
    @Override
    public void onPause(DownloadTask downloadTask) {
    }

    @Override
    public void onCompleted(DownloadTask downloadTask) {
        post(l -> l.onCompleted(downloadTask));
    }

    @Override
    public void onCancel(DownloadTask downloadTask) {
    }

    @Override
    public void onError(DownloadTask downloadTask, int errorCode) {
        post(l -> l.onError(downloadTask, errorCode));
    }
}
