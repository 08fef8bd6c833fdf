/*
 * Read-only shop record from a nearby-shops list. distance is text in meters, so parse it before
 * comparing, because as text "900" sorts after "1200".
 */
package com.eltevio.dgc.entity;

/**
 * 附近商家列表的一个商家（shop_nearby 的 list 项）；distance 为离我的距离（米）
 */
public class ShopInfo {

    private String img_id;
    private String name;
    private String shop_notice;
    private String address;
    private String distance;

    public String getImg_id() {
        return img_id;
    }

    public String getName() {
        return name;
    }

    public String getShop_notice() {
        return shop_notice;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }
}
