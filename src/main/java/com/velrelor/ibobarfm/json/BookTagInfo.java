/*
 * One book tag, of which only the name can be read. parseBooks builds a list of these for each
 * book.
 */
package com.velrelor.ibobarfm.json;

import java.io.Serializable;

/**
 * 书籍标签，随 BookInfo 一起放进 Intent，所以要 Serializable
 */
public class BookTagInfo implements Serializable {
    private String id;
    private String name;

    public String getName() {
        return name;
    }
}
