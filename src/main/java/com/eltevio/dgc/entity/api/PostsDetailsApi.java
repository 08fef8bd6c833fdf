/*
 * Read-only post detail: the post's author, subject, text, address, times and image sizes, plus
 * its comment layers in list. Each layer is a ReplyList that holds its own SubList replies. Unlike
 * the other response classes in this package, it does not extend ResultApi. Both times are in
 * seconds; for example, a create_time of 1 maps to 1000 ms.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.ReplyList;

import java.util.HashMap;
import java.util.List;

/**
 * 帖子详情：帖子本身和它的评论列表
 */
public class PostsDetailsApi {

    private String tx_id;
    private String user_name;
    private String subject;
    private String content;
    private String addr;
    private long create_time;// 秒
    private long edit_time;// 秒，没改过为 0
    private HashMap<String, String> img_wh;
    private List<ReplyList> list;

    public String getTx_id() {
        return tx_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getAddr() {
        return addr;
    }

    public long getCreate_time() {
        return create_time;
    }

    public long getEdit_time() {
        return edit_time;
    }

    public HashMap<String, String> getImg_wh() {
        return img_wh;
    }

    public List<ReplyList> getList() {
        return list;
    }
}
