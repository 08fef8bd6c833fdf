/*
 * Read-only recommended channel with its kind, kind_id, image id, description and two counts.
 * user_num and recom_num are Strings and need parsing before they are compared as numbers, because
 * as text "10" sorts before "9".
 */
package com.eltevio.dgc.entity;

/**
 * 推荐的频道
 */
public class RecommendInfo {

    private String kind_id;
    private String kind;
    private String img_id;
    private String desc;
    private String user_num;
    private String recom_num;

    public String getKind_id() {
        return kind_id;
    }

    public String getKind() {
        return kind;
    }

    public String getImg_id() {
        return img_id;
    }

    public String getDesc() {
        return desc;
    }

    public String getUser_num() {
        return user_num;
    }

    public String getRecom_num() {
        return recom_num;
    }
}
