/*
 * One activity item about the user, such as a reply or a praise. It has a numeric save_time and
 * string fields for the other user, the topic, the message, the kind id and the cs link. Being
 * Serializable, it can be put whole into an Intent extra or a Bundle.
 */
package com.eltevio.dgc.entity;

import java.io.Serializable;

/**
 * 与我有关的动态（回复、赞我的话题）：cs 是话题的链接 cs://lbbs.话题id
 */
public class TrendsInfo implements Serializable {

    private long save_time;
    private String tx_id;
    private String user_name;
    private String title;
    private String msg;
    private String content;
    private String cs;
    private String kind_id;
    private String uid;

    public long getSave_time() {
        return save_time;
    }

    public String getTx_id() {
        return tx_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getContent() {
        return content;
    }

    public String getCs() {
        return cs;
    }

    public String getKind_id() {
        return kind_id;
    }

    public String getUid() {
        return uid;
    }
}
