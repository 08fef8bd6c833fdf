/*
 * Click on the friend request row; it switches to the friends tab by simulating a click on the
 * view with id chart_tab2 in FriendListActivity.
 */
package com.eltevio.dgc.activity;

import android.view.View;

import selnotia.imgtop.R;

/**
 * 点击朋友请求：到好友页查看分组
 */
class FriendRequestLayoutClickListener implements View.OnClickListener {
    final FriendListActivity activity;

    FriendRequestLayoutClickListener(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.chart_tab2).performClick();
    }
}
