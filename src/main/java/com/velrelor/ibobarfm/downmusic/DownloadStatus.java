package com.velrelor.ibobarfm.downmusic;

/**
 * 持有下载任务的状态信息
 */
public class DownloadStatus {

    /**
     * 准备下载
     */
    public static final int DOWNLOAD_STATUS_PREPARE = 0;
    /**
     * 开始下载
     */
    public static final int DOWNLOAD_STATUS_START = 1;

    /**
     * 下载中
     */
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 2;

    /**
     * 下载取消
     */
    public static final int DOWNLOAD_STATUS_CANCEL = 3;

    /**
     * 下载错误
     */
    public static final int DOWNLOAD_STATUS_ERROR= 4;

    /**
     * 下载完成
     */
    public static final int DOWNLOAD_STATUS_COMPLETED = 5;

    /**
     * 下载暂停
     */
    public static final int DOWNLOAD_STATUS_PAUSE = 6;

    /**
     * 初始状态
     */
    public static final int DOWNLOAD_STATUS_INIT = -1;
}
