/*
 * A playlist entry with id, name and cover. id is a boxed Long, so it can be null, and getImg
 * makes the cover a full address by prefixing Urls.NET_MP3.
 */
package com.velrelor.ibobarfm.json;

import com.velrelor.ibobarfm.commons.Urls;

/**
 * 播单
 */
public class BoDanInfo {
    private Long id;
    private String name;
    private String img;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    //与 BookInfo.getImg 一样加上 Urls.NET_MP3
    public String getImg() {
        return Urls.NET_MP3 + img;
    }
}
