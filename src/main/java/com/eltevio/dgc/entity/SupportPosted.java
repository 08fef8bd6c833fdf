/*
 * One user who praised a post: uid, name, image id and praise time. The time is kept as the text
 * the server sent, not as a number.
 */
package com.eltevio.dgc.entity;

/**
 * 赞过帖子的人
 */
public class SupportPosted {

    private String uid;
    private String name;
    private String img_id;
    /** 秒 */
    private String praise_time;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getImg_id() {
        return img_id;
    }

    public String getPraise_time() {
        return praise_time;
    }
}
