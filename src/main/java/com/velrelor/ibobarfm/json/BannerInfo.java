/*
 * A banner item from the server. getImg turns the stored image path into a full address by
 * prefixing Urls.NET_MP3, while getUrl returns the stored link as it is.
 */
package com.velrelor.ibobarfm.json;

import com.velrelor.ibobarfm.commons.Urls;

/**
 * 轮播图：gid、cid 都为 0 时点击打开 url，否则打开该书
 */
public class BannerInfo {
    private int id;
    private int cid;
    private int gid;
    private String url;
    private String img;

    public int getId() {
        return id;
    }

    public int getCid() {
        return cid;
    }

    public int getGid() {
        return gid;
    }

    public String getUrl() {
        return url;
    }

    //与 BookInfo.getImg 一样加上 Urls.NET_MP3
    public String getImg() {
        // For example, an img of "a.jpg" becomes NET_MP3 followed by "a.jpg".
        return Urls.NET_MP3 + img;
    }
}
