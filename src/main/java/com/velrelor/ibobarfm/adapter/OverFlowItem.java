/*
 * Mutable holder for one menu entry: a title string and an icon drawable resource id, read by
 * MusicFlowAdapter when it binds a row.
 */
package com.velrelor.ibobarfm.adapter;

/**
 * 更多菜单中的一项：标题和图标
 */
public class OverFlowItem {
    private String title;
    /**
     * Stays 0 until setIcon is called.
     */
    private int icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
