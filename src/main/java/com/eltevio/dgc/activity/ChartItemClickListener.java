/*
 * Item click handler for FriendListActivity's chat list: when the clicked row's item is a
 * ChartUser, it opens PersonalMainActivity with that user's uid as "user_id".
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.eltevio.dgc.entity.ChartUser;

/**
 * 点击聊天列表的一项：打开对方的主页
 */
class ChartItemClickListener implements AdapterView.OnItemClickListener {
    final FriendListActivity activity;

    ChartItemClickListener(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Any other item, including null, is ignored.
        if (item instanceof ChartUser) {
            Intent intent = new Intent(activity, PersonalMainActivity.class);
            intent.putExtra("user_id", ((ChartUser) item).getUid());
            activity.startActivity(intent);
        }
    }
}
