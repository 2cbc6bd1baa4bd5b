/*
 * A category with id, name and cover. getImg prefixes the cover path with Urls.NET_MP3, and books
 * stays null until a caller sets it.
 */
package com.velrelor.ibobarfm.json;

import com.velrelor.ibobarfm.commons.Urls;

import java.util.ArrayList;

/**
 * 分类（专题）；books 由调用方从 "top_goods" 解析后设置
 */
public class CategoryInfo {
    private String id;
    private String name;
    private String img;
    /**
     * null until setBooks is called. getBooks returns the same list object, not a copy.
     */
    private ArrayList<BookInfo> books;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    //与 BookInfo.getImg 一样加上 Urls.NET_MP3
    public String getImg() {
        return Urls.NET_MP3 + img;
    }

    public ArrayList<BookInfo> getBooks() {
        return books;
    }

    public void setBooks(ArrayList<BookInfo> books) {
        this.books = books;
    }
}
