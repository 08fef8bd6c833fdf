/*
 * Channel entry recommended by the app. kind can be read and set, title can only be set, and id
 * has no accessor at all.
 */
package com.eltevio.dgc.entity;

/**
 * 应用推荐的本地频道，保存在用户的数据库里
 */
public class NativePindaoInfo {

    private String id;
    private String kind;
    private String title;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
