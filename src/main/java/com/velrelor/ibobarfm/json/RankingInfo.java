/*
 * Bare holder of three public String fields: name, spetcher, goodsid.
 */
package com.velrelor.ibobarfm.json;

public class RankingInfo {
    public String name;
    public String spetcher;
    public String goodsid;
}
