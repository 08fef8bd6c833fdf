/*
 * Turns two app broadcasts into EventBus events: the login status action posts a LoginStatusEvent,
 * and the channel list refresh action posts a PindaoListEvent tagged pin_dao_refresh.
 */
package com.eltevio.dgc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.entity.event.PindaoListEvent;

import de.greenrobot.event.EventBus;
import selnotia.imgtop.R;

/**
 * 登录、注册页发出的广播（user_login_status_action、pindao_list_need_refresh）转成各页面订阅的
 * EventBus 事件（LoginStatusEvent、PindaoListEvent），让“我”和频道页跟着刷新。
 */
public class LoginStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions are compared with string resources. Calling equals on the resource string keeps
        // a null action from throwing, and any other action is ignored.
        if (context.getString(R.string.user_login_status_action).equals(action)) {
            EventBus.getDefault().post(new LoginStatusEvent());
        } else if (context.getString(R.string.pindao_list_need_refresh).equals(action)) {
            EventBus.getDefault().post(new PindaoListEvent("pin_dao_refresh"));
        }
    }
}
