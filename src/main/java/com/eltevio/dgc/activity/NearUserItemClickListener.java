/*
 * Item click handler for FriendListActivity's nearby user list: a clicked NearUser opens
 * PersonalMainActivity with that user's uid as "user_id".
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.eltevio.dgc.entity.NearUser;

/**
 * 点击附近的人：打开他的主页
 */
class NearUserItemClickListener implements AdapterView.OnItemClickListener {
    final FriendListActivity activity;

    NearUserItemClickListener(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Any other item, including null, is ignored.
        if (item instanceof NearUser) {
            Intent intent = new Intent(activity, PersonalMainActivity.class);
            intent.putExtra("user_id", ((NearUser) item).getUid());
            activity.startActivity(intent);
        }
    }
}
