package com.velrelor.ibobarfm.downmusic;

/**
 * 下载任务监听器
 */
public interface DownloadTaskListener {
    /**
     * 文件没有找到
     */
    public static final int DOWNLOAD_ERROR_FILE_NOT_FOUND = -1;
    /**
     * IO错误
     */
    public static final int DOWNLOAD_ERROR_IO_ERROR = -2;

    /**
     * 下载准备，初始化
     *
     * @param downloadTask
     */
    void onPrepare(DownloadTask downloadTask);

    /**
     * 下载开始
     *
     * @param downloadTask
     */
    void onStart(DownloadTask downloadTask);

    /**
     * 正在下载
     *
     * @param downloadTask
     */
    void onDownloading(DownloadTask downloadTask);

    /**
     * 下载暂停
     *
     * @param downloadTask
     */
    void onPause(DownloadTask downloadTask);

    /**
     * 下载完成
     *
     * @param downloadTask
     */
    void onCompleted(DownloadTask downloadTask);

    /**
     * 下载取消
     *
     * @param downloadTask
     */
    void onCancel(DownloadTask downloadTask);

    /**
     * 下载错误
     *
     * @param downloadTask
     */
    void onError(DownloadTask downloadTask, int errorCode);

}
