/*
 * Write-only user holder: uid and tx_id can be set, but this class has no getters for them.
 */
package com.eltevio.dgc.entity;

/**
 * 用户：id 和头像图片 id
 */
public class UserInfo {

    private String uid;
    private String tx_id;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTx_id(String tx_id) {
        this.tx_id = tx_id;
    }
}
