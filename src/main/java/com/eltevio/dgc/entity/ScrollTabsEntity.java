/*
 * Mutable home tab. flag is a String, so a tab is matched by comparing text such as "1" or "-1",
 * and any value outside the listed codes is taken as a channel id.
 */
package com.eltevio.dgc.entity;

/**
 * 首页的频道标签，按标签的类标保存在数据库中
 */
public class ScrollTabsEntity {

    private String flag;// 类标：1 热点，2 最新回复，3 语音，0 图片，-1 活动，其它为频道id
    private String tab_name;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getTab_name() {
        return tab_name;
    }

    public void setTab_name(String tab_name) {
        this.tab_name = tab_name;
    }
}
