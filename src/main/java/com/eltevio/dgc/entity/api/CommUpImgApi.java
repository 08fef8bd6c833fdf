/*
 * Upload response that adds only the new image id to the inherited ResultApi fields.
 */
package com.eltevio.dgc.entity.api;

/**
 * 上传图片（comm_up_img_url）的应答：{ret, img_id, msg}
 */
public class CommUpImgApi extends ResultApi {

    private String img_id;

    public String getImg_id() {
        return img_id;
    }
}
