/*
 * Click listener for the title bar's add button; it passes the clicked view on to
 * FriendListActivity.addFriendOnClick.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 标题栏右边的添加按钮：添加朋友
 */
class FriendListAddButtonListener implements View.OnClickListener {
    final FriendListActivity activity;

    FriendListAddButtonListener(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.addFriendOnClick(v);
    }
}
