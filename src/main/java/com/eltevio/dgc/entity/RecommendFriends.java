/*
 * Read-only recommended-friend record. Callers compare dynamic with the string "null", not with a
 * null reference, before parsing it as JSON.
 */
package com.eltevio.dgc.entity;

/**
 * 推荐的朋友
 */
public class RecommendFriends {

    private String tx_id;
    private String name;
    /** 最新动态的 JSON（含 title），没有时为 "null" */
    private String dynamic;

    public String getTx_id() {
        return tx_id;
    }

    public String getName() {
        return name;
    }

    public String getDynamic() {
        return dynamic;
    }
}
