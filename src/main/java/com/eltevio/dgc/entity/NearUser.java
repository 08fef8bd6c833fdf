/*
 * Read-only holder for one nearby user. Here distance is a long number of meters, while ShopInfo
 * and PindaoInfo keep distance as a String that must be parsed.
 */
package com.eltevio.dgc.entity;

/**
 * 附近的人；distance 为离我的距离（米）
 */
public class NearUser {

    private String uid;
    private String name;
    private String tx_id;
    private long distance;
    private String loc_addr;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getTx_id() {
        return tx_id;
    }

    public long getDistance() {
        return distance;
    }

    public String getLoc_addr() {
        return loc_addr;
    }
}
