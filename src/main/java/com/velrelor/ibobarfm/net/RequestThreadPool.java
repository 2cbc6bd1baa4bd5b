/*
 * Cancels every call running or queued on HttpUtil's shared client.
 */
package com.velrelor.ibobarfm.net;

public class RequestThreadPool {

    //取消 HttpUtil 正在进行的请求
    public static void finish() {
        HttpUtil.mClient.dispatcher().cancelAll();
    }
}
