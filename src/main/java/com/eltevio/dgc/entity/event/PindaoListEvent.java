package com.eltevio.dgc.entity.event;

/**
 * 频道列表要刷新的事件（登录状态或资料改变后）
 */
public class PindaoListEvent {

    public String action;

    public PindaoListEvent(String action) {
        this.action = action;
    }
}
