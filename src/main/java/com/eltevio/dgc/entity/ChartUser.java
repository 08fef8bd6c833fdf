/*
 * Read-only holder for one chat-list row: the user's uid, tx_id and name, with the last message
 * text.
 */
package com.eltevio.dgc.entity;

/**
 * 聊天列表的一项：和一个用户的最后一条消息
 */
public class ChartUser {

    private String uid;
    private String tx_id;
    private String name;
    private String msg;

    public String getUid() {
        return uid;
    }

    public String getTx_id() {
        return tx_id;
    }

    public String getName() {
        return name;
    }

    public String getMsg() {
        return msg;
    }
}
