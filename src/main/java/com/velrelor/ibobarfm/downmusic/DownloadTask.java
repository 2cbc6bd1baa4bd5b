/*
 * Downloads one audio URL to a file named after the id, saves each status change through
 * DownHistory and reports it to a listener. The service builds a task, sets its listener and calls
 * run on a worker thread. run goes from prepare to start to downloading, then ends in completed or
 * error. A second constructor rebuilds a task from stored values for display.
 */
package com.velrelor.ibobarfm.downmusic;

import android.content.Context;

import com.velrelor.ibobarfm.commons.Const;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.provider.DownHistory;
import com.velrelor.ibobarfm.uitl.file.DesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 一个音频下载任务：用 OkHttp 把 url 下载到应用目录 Urls.DOWN_FILEDIR 下，
 * 状态（DownloadStatus）记入 DownHistory 并通知 DownloadTaskListener
 */
public class DownloadTask implements Runnable {

    /**
     * One OkHttp client is shared by all tasks, so connection pools and threads are reused.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    private final String id;
    private final String url;
    private final String name;
    private final String artist;
    private final String album;
    private final String filePath;
    private final long time;
    private int status;
    private long totalSize;
    private long completedSize;
    private DownHistory history;
    private DownloadTaskListener listener;

    /**
     * 新任务：name/artist/album 为 Down 加密过的文本，解密失败时按原文使用
     */
    public DownloadTask(Context context, String id, String url, String name, String artist, String album) {
        DesUtil desUtil = new DesUtil(Const.DOWN_DES_KEY);
        this.id = id;
        this.url = url;
        this.name = decrypt(desUtil, name);
        this.artist = decrypt(desUtil, artist);
        this.album = decrypt(desUtil, album);
        File dir = new File(context.getFilesDir(), Urls.DOWN_FILEDIR);
        String ext = "";
        int dot = url.lastIndexOf('.');
        if (dot > url.lastIndexOf('/')) {
            ext = url.substring(dot);
        }
        this.filePath = new File(dir, id + ext).getAbsolutePath();
        this.time = System.currentTimeMillis();
        this.status = DownloadStatus.DOWNLOAD_STATUS_INIT;
        this.history = DownHistory.getInstance(context);
    }

    /**
     * 下载记录（DownHistory 读出）
     */
    public DownloadTask(String id, String url, String name, String artist, String album, String filePath,
                        int status, long totalSize, long completedSize, long time) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.artist = artist;
        this.album = album;
        this.filePath = filePath;
        this.status = status;
        this.totalSize = totalSize;
        this.completedSize = completedSize;
        this.time = time;
    }

    /**
     * On any decryption failure the input is returned unchanged, so plain text passes through.
     */
    private static String decrypt(DesUtil desUtil, String text) {
        try {
            return desUtil.decrypt(text);
        } catch (Exception e) {
            return text;
        }
    }

    public void setListener(DownloadTaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // setListener must be called before run, because every listener call below has no null
        // check.
        setStatus(DownloadStatus.DOWNLOAD_STATUS_PREPARE);
        listener.onPrepare(this);
        File file = new File(filePath);
        // Creates the download folder under the app's files directory on first use.
        file.getParentFile().mkdirs();
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response, and with it the body stream, on every path.
        try (Response response = sClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // Any non-2xx status is reported as file-not-found, and the empty file is removed.
                fail(file, DownloadTaskListener.DOWNLOAD_ERROR_FILE_NOT_FOUND);
                return;
            }
            // contentLength is -1 when the server sends no length; it is overwritten with the byte
            // count once the download finishes.
            totalSize = response.body().contentLength();
            completedSize = 0;
            setStatus(DownloadStatus.DOWNLOAD_STATUS_START);
            listener.onStart(this);
            // DOWNLOADING is set without a save; it is first stored at the first progress report.
            status = DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;
            long lastReport = 0;
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    completedSize += len;
                    long now = System.currentTimeMillis();
                    // 进度最多每 0.5 秒报告一次
                    if (now - lastReport > 500) {
                        lastReport = now;
                        history.save(this);
                        listener.onDownloading(this);
                    }
                }
            }
            // With an unknown length of -1, the final total becomes the bytes actually written.
            totalSize = completedSize;
            setStatus(DownloadStatus.DOWNLOAD_STATUS_COMPLETED);
            listener.onCompleted(this);
        } catch (IOException e) {
            e.printStackTrace();
            fail(file, DownloadTaskListener.DOWNLOAD_ERROR_IO_ERROR);
        }
    }

    /**
     * Deletes any partial file, resets progress to 0, stores the error status and passes the code
     * to the listener.
     */
    private void fail(File file, int errorCode) {
        file.delete();
        completedSize = 0;
        setStatus(DownloadStatus.DOWNLOAD_STATUS_ERROR);
        listener.onError(this, errorCode);
    }

    /**
     * Every status transition made through here is written to history right away.
     */
    private void setStatus(int status) {
        this.status = status;
        history.save(this);
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public long getTime() {
        return time;
    }
}
