/*
 * Holds one post id and three flags: praise, collect and report. There is an empty constructor for
 * reflection-based parsers such as Gson, and one that sets all four values at once. Field names
 * are in snake case because Gson by default maps JSON keys to fields of the same name.
 */
package com.eltevio.dgc.entity;

/**
 * 当前用户对一个帖子的操作标记：赞、收藏、举报
 */
public class ActFlag {

    private String post_id;
    private boolean praise;
    private boolean collect;
    private boolean report;

    public ActFlag() {
    }

    public ActFlag(String post_id, boolean praise, boolean collect, boolean report) {
        this.post_id = post_id;
        this.praise = praise;
        this.collect = collect;
        this.report = report;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public boolean isReport() {
        return report;
    }

    public void setReport(boolean report) {
        this.report = report;
    }
}
