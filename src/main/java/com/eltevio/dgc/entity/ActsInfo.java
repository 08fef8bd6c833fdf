/*
 * Read-only holder for one saved activity post, with getters only. create_time is in seconds, so
 * multiply it by 1000 to get Java milliseconds; for example, 1000 seconds becomes 1,000,000 ms.
 */
package com.eltevio.dgc.entity;

/**
 * 收藏的一条活动帖子：帖子、发帖人，uid 为收藏它的用户
 */
public class ActsInfo {

    private String post_id;
    private String uid;
    private String subject;
    private String owner_name;
    private String img_id;
    private long create_time;// 秒

    public String getPost_id() {
        return post_id;
    }

    public String getUid() {
        return uid;
    }

    public String getSubject() {
        return subject;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public String getImg_id() {
        return img_id;
    }

    public long getCreate_time() {
        return create_time;
    }
}
