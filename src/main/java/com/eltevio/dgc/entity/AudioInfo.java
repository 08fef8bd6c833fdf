/*
 * Serializable holder for one voice post, so it can travel inside an Intent or Bundle. reply_num
 * is an int but praise_num is a String, so praise_num must be parsed before any arithmetic.
 */
package com.eltevio.dgc.entity;

import java.io.Serializable;

/**
 * 语音帖子
 */
public class AudioInfo implements Serializable {

    private String post_id;
    private String subject;
    private int reply_num;
    private String praise_num;
    private String audio_id;
    private long audio_len;

    public String getPost_id() {
        return post_id;
    }

    public String getSubject() {
        return subject;
    }

    public int getReply_num() {
        return reply_num;
    }

    public String getPraise_num() {
        return praise_num;
    }

    public String getAudio_id() {
        return audio_id;
    }

    public long getAudio_len() {
        return audio_len;
    }
}
