/*
 * Channel record used both as an item in channel-list responses and as a followed channel saved by
 * id. Counts such as user_num and post_num are Strings, so they need parsing before arithmetic.
 * Equality and hashing use only id, so two objects with the same id but different titles or counts
 * are equal. This lets contains, indexOf and remove find a followed channel using a freshly
 * fetched copy. Being Serializable, it can also be passed in an Intent.
 */
package com.eltevio.dgc.entity;

import java.io.Serializable;

/**
 * 一个频道（pindao）：用户关注的频道按 id 保存在用户自己的数据库里，也是频道列表接口 list 里的一项
 */
public class PindaoInfo implements Serializable {

    private String id;
    private String kind_id;
    private String kind;
    private String title;
    private String img_id;
    private String desc;
    private String user_num;
    private String post_num;
    private String cur_post_num;// 今天的话题数
    private String last_post;// 最新话题的 JSON，含 subject
    private boolean can_post;
    private String addr;
    private String distance;

    public String getId() {
        return id;
    }

    public String getKind_id() {
        return kind_id;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg_id() {
        return img_id;
    }

    public void setImg_id(String img_id) {
        this.img_id = img_id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUser_num() {
        return user_num;
    }

    public void setUser_num(String user_num) {
        this.user_num = user_num;
    }

    public String getPost_num() {
        return post_num;
    }

    public void setPost_num(String post_num) {
        this.post_num = post_num;
    }

    public String getCur_post_num() {
        return cur_post_num;
    }

    public void setCur_post_num(String cur_post_num) {
        this.cur_post_num = cur_post_num;
    }

    public String getLast_post() {
        return last_post;
    }

    public boolean isCan_post() {
        return can_post;
    }

    public void setCan_post(boolean can_post) {
        this.can_post = can_post;
    }

    public String getAddr() {
        return addr;
    }

    public String getDistance() {
        return distance;
    }

    /** 同一个频道（id 相同） */
    @Override
    public boolean equals(Object o) {
        // When this object's id is null, the result is false for every argument, including the
        // object itself, so such an entry cannot be found with contains or indexOf.
        return o instanceof PindaoInfo && id != null && id.equals(((PindaoInfo) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and a null id hashes to 0, so
        // hash-based sets and maps group channels by id.
        return id != null ? id.hashCode() : 0;
    }
}
