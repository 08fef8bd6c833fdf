/*
 * Event carrying an action string and, when built with the two-argument constructor, a channel
 * list. With the one-argument constructor, getList returns null.
 */
package com.eltevio.dgc.entity.event;

import com.eltevio.dgc.entity.PindaoInfo;

import java.util.List;

/**
 * 频道列表的事件：pin_dao_refresh 重新加载（登录状态或资料改变后），pin_dao_upload 关注的频道变了（带新列表）
 */
public class PindaoListEvent {

    public String action;

    private List<PindaoInfo> list;

    public PindaoListEvent(String action) {
        this.action = action;
    }

    public PindaoListEvent(String action, List<PindaoInfo> list) {
        this.action = action;
        this.list = list;
    }

    public List<PindaoInfo> getList() {
        return list;
    }
}
