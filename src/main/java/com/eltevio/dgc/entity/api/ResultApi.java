/*
 * The {ret, msg} reply parsed by Gson. When ret is missing from the JSON, the field keeps its
 * default false, so the reply counts as failed.
 */
package com.eltevio.dgc.entity.api;

/**
 * 服务器最常见的应答 {ret, msg}（Gson 实体）。
 */
public class ResultApi {

    private boolean ret;
    private String msg;

    public boolean isRet() {
        return ret;
    }

    public void setRet(boolean ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
