/*
 * Read-only reply under one comment layer, holding the author name, the text and a time in
 * seconds; multiply the time by 1000 for Java dates.
 */
package com.eltevio.dgc.entity;

/**
 * 一层评论下的一条回复
 */
public class SubList {

    private String user_name;
    private String content;
    private long reply_time;// 秒

    public String getUser_name() {
        return user_name;
    }

    public String getContent() {
        return content;
    }

    public long getReply_time() {
        return reply_time;
    }
}
