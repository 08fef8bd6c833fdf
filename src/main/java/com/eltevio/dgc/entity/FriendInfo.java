/*
 * Read-only friend record. getGroup returns the numeric group code, so code that groups friends
 * switches on 0, 1 and 2 and must decide what any other value means.
 */
package com.eltevio.dgc.entity;

/**
 * 好友；group 为所在的分组：0 朋友、1 网友、2 陌生人
 */
public class FriendInfo {

    private String uid;
    private String name;
    private String tx_id;
    private int group;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getTx_id() {
        return tx_id;
    }

    public int getGroup() {
        return group;
    }
}
