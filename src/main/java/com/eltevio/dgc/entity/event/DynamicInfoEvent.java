package com.eltevio.dgc.entity.event;

/**
 * 动态信息（如新版本号）有更新的事件
 */
public class DynamicInfoEvent {
}
