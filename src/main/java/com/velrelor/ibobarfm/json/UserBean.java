/*
 * Holds the logged-in user's profile and membership data. Most fields have a setter and a getter,
 * but id and status can only be set here.
 */
package com.velrelor.ibobarfm.json;

/**
 * 登录用户：资料与会员时间（vip_end_time 为秒级时间戳，vip_lift_time 大于 0 为终身会员）
 */
public class UserBean {
    private int id;
    private String img;
    private String nickname;
    private int status;
    /**
     * Stored as a long. Compare it with the current time in seconds, for example
     * System.currentTimeMillis() / 1000, not with milliseconds.
     */
    private long vip_end_time;
    private int vip_lift_time;

    public void setId(int id) {
        this.id = id;
    }

    /**
     * 头像地址原样返回，调用方用空值判断是否有头像
     */
    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getVip_end_time() {
        return vip_end_time;
    }

    public void setVip_end_time(long vip_end_time) {
        this.vip_end_time = vip_end_time;
    }

    public int getVip_lift_time() {
        return vip_lift_time;
    }

    public void setVip_lift_time(int vip_lift_time) {
        this.vip_lift_time = vip_lift_time;
    }
}
