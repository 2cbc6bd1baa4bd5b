/*
 * A read-only points record. create_time is a boxed Long, so it may be null, and it must be
 * multiplied by 1000 before use with millisecond-based Java time APIs.
 */
package com.velrelor.ibobarfm.json;

/**
 * 积分记录：type 为说明，price 为积分增减，create_time 为秒级时间戳
 */
public class JifenInfo {
    private String type;
    private int price;
    private Long create_time;

    public String getType() {
        return type;
    }

    public int getPrice() {
        return price;
    }

    public Long getCreate_time() {
        return create_time;
    }
}
