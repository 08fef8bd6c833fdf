/*
 * Read-only visitor record with two separate times in seconds, create_time and save_time. Multiply
 * either by 1000 for Java milliseconds, so 60 becomes 60000 ms.
 */
package com.eltevio.dgc.entity;

/**
 * 看过帖子（或频道）的人
 */
public class VisitorInfo {

    private String uid;
    private String name;
    private String tx_id;
    /** 秒 */
    private long create_time;
    /** 秒：来访时间 */
    private long save_time;
    private boolean creator;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getTx_id() {
        return tx_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public long getSave_time() {
        return save_time;
    }

    public boolean isCreator() {
        return creator;
    }
}
