/*
 * Read-only channel navigation entry pairing kind with its kind_id.
 */
package com.eltevio.dgc.entity;

/**
 * 服务端的频道导航
 */
public class NaviEntity {

    private String kind;
    private String kind_id;

    public String getKind() {
        return kind;
    }

    public String getKind_id() {
        return kind_id;
    }
}
