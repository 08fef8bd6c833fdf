/*
 * Cloud follow-list response. list is a JSON string that still has to be parsed into
 * CloudPinDaoInfo; it is not a ready list of objects.
 */
package com.eltevio.dgc.entity.api;

/**
 * 云端保存的关注频道：版本号，和版本不同时的频道列表（CloudPinDaoInfo 的 JSON）
 */
public class CloudPinDaoApi extends ResultApi {

    private int ver;
    private String list;

    public int getVer() {
        return ver;
    }

    public String getList() {
        return list;
    }
}
