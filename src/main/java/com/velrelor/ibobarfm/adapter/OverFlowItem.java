package com.velrelor.ibobarfm.adapter;

/**
 * 更多菜单中的一项：标题和图标
 */
public class OverFlowItem {
    private String title;
    private int avatar;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAvatar() {
        return avatar;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }
}
