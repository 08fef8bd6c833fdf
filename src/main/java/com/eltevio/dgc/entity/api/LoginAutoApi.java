/*
 * User-profile response that adds read-only name, phone and image id to the result fields
 * inherited from ResultApi.
 */
package com.eltevio.dgc.entity.api;

/**
 * 用户资料（get_user_info_url）的应答：{ret, name, phone, img_id, msg}
 */
public class LoginAutoApi extends ResultApi {

    private String name;
    private String phone;
    private String img_id;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getImg_id() {
        return img_id;
    }
}
