/*
 * Serializable set of notification counters and flags, carried as a single extra in a broadcast.
 * Every field is a String and can only be written here: the sender fills it through the setters,
 * and nothing in this class reads it back. Receivers must parse counts, for example "3" to 3, and
 * any field that was never set stays null. Because the object is Serializable, the whole set fits
 * into an Intent as one extra.
 */
package com.eltevio.dgc.entity.api;

import java.io.Serializable;

/**
 * 最新的推送通知（各项未读数和新版本号），随广播 com.dgc.notifi.broad 的 extra app_notifi 发出
 */
public class AppNotficationApi implements Serializable {

    private String nf_cnt;
    private String gf_cnt;
    private String uf_cnt;
    private String nf_new;
    private String gf_new;
    private String umsg_new;
    private String freq_cnt;
    private String creq_cnt;
    private String circle_cnt;
    private String app_ver;
    private String pd_new;

    public void setNf_cnt(String nf_cnt) {
        this.nf_cnt = nf_cnt;
    }

    public void setGf_cnt(String gf_cnt) {
        this.gf_cnt = gf_cnt;
    }

    public void setUf_cnt(String uf_cnt) {
        this.uf_cnt = uf_cnt;
    }

    public void setNf_new(String nf_new) {
        this.nf_new = nf_new;
    }

    public void setGf_new(String gf_new) {
        this.gf_new = gf_new;
    }

    public void setUmsg_new(String umsg_new) {
        this.umsg_new = umsg_new;
    }

    public void setFreq_cnt(String freq_cnt) {
        this.freq_cnt = freq_cnt;
    }

    public void setCreq_cnt(String creq_cnt) {
        this.creq_cnt = creq_cnt;
    }

    public void setCircle_cnt(String circle_cnt) {
        this.circle_cnt = circle_cnt;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    public void setPd_new(String pd_new) {
        this.pd_new = pd_new;
    }
}
