package com.eltevio.dgc.entity.event;

/**
 * 换肤事件
 */
public class SkinEvent {
}
