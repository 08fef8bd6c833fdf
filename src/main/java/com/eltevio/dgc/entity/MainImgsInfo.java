/*
 * Read-only holder for one recommended post in the home carousel: its post id, subject and cover
 * image id.
 */
package com.eltevio.dgc.entity;

/**
 * 首页轮播的推荐帖子
 */
public class MainImgsInfo {

    private String post_id;
    private String subject;
    private String img_id;

    public String getPost_id() {
        return post_id;
    }

    public String getSubject() {
        return subject;
    }

    public String getImg_id() {
        return img_id;
    }
}
