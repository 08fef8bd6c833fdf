/*
 * Opens the tapped user's profile by starting PersonalMainActivity through the adapter's context,
 * with the user's uid in the "user_id" extra. The user is fixed when the row is bound.
 */
package com.eltevio.dgc.adapter;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.PersonalMainActivity;
import com.eltevio.dgc.entity.ChartUser;

//点击头像跳转到用户信息 
class UserClickListener implements View.OnClickListener {
    final UserListAdapter adapter;
    final ChartUser user;

    UserClickListener(UserListAdapter adapter, ChartUser user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("user_id", user.getUid());
        intent.setClass(adapter.context, PersonalMainActivity.class);
        adapter.context.startActivity(intent);
    }
}
