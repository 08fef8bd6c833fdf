/*
 * Read-only holder for one nearby post with its distance and images. Image sizes sit in img_wh
 * under keys built from the image id: for id "abc", the width is under "wabc" and the height under
 * "habc". Both values are strings that need parsing.
 */
package com.eltevio.dgc.entity;

import java.util.List;
import java.util.Map;

/**
 * 附近的帖子：帖子和它离我的距离
 */
public class ChannelPosted {

    private String subject;
    private String loc_addr;
    /** 秒 */
    private long edit_time;
    /** 米 */
    private int distance;
    private List<String> img_list;
    /** 图片的宽高："w" + 图片 id、"h" + 图片 id */
    private Map<String, String> img_wh;

    public String getSubject() {
        return subject;
    }

    public String getLoc_addr() {
        return loc_addr;
    }

    public long getEdit_time() {
        return edit_time;
    }

    public int getDistance() {
        return distance;
    }

    public List<String> getImg_list() {
        return img_list;
    }

    public Map<String, String> getImg_wh() {
        return img_wh;
    }
}
