/*
 * Followed-channel list with its ibg_udid, built with setIbg_udid and setList. Only the list can
 * be read back, since ibg_udid has no getter.
 */
package com.eltevio.dgc.entity;

import java.util.List;

/**
 * 上传到云端的关注频道列表
 */
public class CloudPinDaoInfo {

    private String ibg_udid;
    private List<PindaoInfo> list;

    public void setIbg_udid(String ibg_udid) {
        this.ibg_udid = ibg_udid;
    }

    public List<PindaoInfo> getList() {
        return list;
    }

    public void setList(List<PindaoInfo> list) {
        this.list = list;
    }
}
