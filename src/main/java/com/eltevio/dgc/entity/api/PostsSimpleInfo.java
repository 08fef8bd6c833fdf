/*
 * Serializable summary of one post in a list. Only praise_num has a setter, so it is the one field
 * that can change after parsing; every other field is read-only. Count types are mixed: praise_num
 * and read_num are Strings, while reply_num and subr_num are ints, so only the ints can be used in
 * arithmetic directly. img_wh keys are "w" or "h" followed by an image id, for example "w12" and
 * "h12" for image 12.
 */
package com.eltevio.dgc.entity.api;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 帖子列表中的一条帖子（服务端返回的简要信息）
 */
public class PostsSimpleInfo implements Serializable {

    private String post_id;
    private String uid;
    private String user_name;
    private String tx_id;
    private String subject;
    private String bbs_kind;
    private String post_flag;
    private String praise_num;
    private String read_num;
    private int reply_num;
    private int subr_num;
    private long create_time;// 秒
    private String act_time_info;
    private List<String> img_list;
    private Map<String, String> img_wh;// "w"+图片id、"h"+图片id 到宽高
    private String img_id;// 话题的封面图片

    public String getPost_id() {
        return post_id;
    }

    public String getUid() {
        return uid;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getTx_id() {
        return tx_id;
    }

    public String getSubject() {
        return subject;
    }

    public String getBbs_kind() {
        return bbs_kind;
    }

    public String getPost_flag() {
        return post_flag;
    }

    public String getPraise_num() {
        return praise_num;
    }

    /**
     * The value stays a String, so a change means parsing, adjusting and formatting back, for
     * example "4" to "5".
     */
    public void setPraise_num(String praise_num) {
        this.praise_num = praise_num;
    }

    public String getRead_num() {
        return read_num;
    }

    public int getReply_num() {
        return reply_num;
    }

    public int getSubr_num() {
        return subr_num;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getAct_time_info() {
        return act_time_info;
    }

    public List<String> getImg_list() {
        return img_list;
    }

    public Map<String, String> getImg_wh() {
        return img_wh;
    }

    public String getImg_id() {
        return img_id;
    }
}
