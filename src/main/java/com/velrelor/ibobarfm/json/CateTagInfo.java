/*
 * One tag under a category, with its id and name. It is Serializable, so it can be put into an
 * Intent or Bundle as an extra.
 */
package com.velrelor.ibobarfm.json;

import java.io.Serializable;

/**
 * 分类下的标签
 */
public class CateTagInfo implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
