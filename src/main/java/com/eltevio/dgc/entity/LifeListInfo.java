/*
 * Immutable category row for the life list, holding a title and an optional image id; LifeActivity
 * passes null for every row.
 */
package com.eltevio.dgc.entity;

/**
 * 生活页的一个分类：名称和图片（img_id 为 0 或空时用默认图）
 */
public class LifeListInfo {

    private String title;
    private String img_id;

    public LifeListInfo(String title, String img_id) {
        this.title = title;
        this.img_id = img_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_id() {
        return img_id;
    }
}
