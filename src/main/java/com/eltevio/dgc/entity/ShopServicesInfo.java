/*
 * Read-only holder of one shop service with id, image id, name, info and price, all strings. It
 * has no setters or constructor arguments, so its fields can be filled only by reflection, for
 * example by Gson.
 */
package com.eltevio.dgc.entity;

/**
 * 商家的一项服务（shop_services 的 list 项）
 */
public class ShopServicesInfo {

    private String service_id;
    private String img_id;
    private String name;
    private String info;
    private String price;

    public String getService_id() {
        return service_id;
    }

    public String getImg_id() {
        return img_id;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getPrice() {
        return price;
    }
}
