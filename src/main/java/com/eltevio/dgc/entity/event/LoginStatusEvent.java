/*
 * Event object whose public action string says which login change happened.
 */
package com.eltevio.dgc.entity.event;

/**
 * 登录状态改变的事件
 */
public class LoginStatusEvent {

    public String action;
}
