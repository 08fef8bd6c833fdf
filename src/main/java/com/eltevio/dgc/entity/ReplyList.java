/*
 * Read-only holder for one comment layer of a post, with the replies nested under it as SubList
 * items. A post's comments therefore form a two-level tree: PostsDetailsApi holds ReplyList
 * entries, and each entry holds its own SubList replies.
 */
package com.eltevio.dgc.entity;

import java.util.HashMap;
import java.util.List;

/**
 * 帖子的一层评论和它下面的回复
 */
public class ReplyList {

    private String tx_id;
    private String user_name;
    private int layer;
    private long reply_time;// 秒
    private String content;
    private HashMap<String, String> img_wh;
    private List<SubList> sub_list;

    public String getTx_id() {
        return tx_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getLayer() {
        return layer;
    }

    public long getReply_time() {
        return reply_time;
    }

    public String getContent() {
        return content;
    }

    public HashMap<String, String> getImg_wh() {
        return img_wh;
    }

    public List<SubList> getSub_list() {
        return sub_list;
    }
}
