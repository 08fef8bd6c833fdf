/*
 * Handles clicks on the six header entries by finding the clicked id's index in the adapter's
 * headerIds and starting the activity at the same index in a parallel array. The first three
 * entries (post, at-me, chat) also carry a "flag" extra and need a stored user name; without one a
 * LoginDialog opens with that flag instead of the activity. Clicking at-me or chat first clears
 * the related stored counts and hides its badge, and every click posts a DynamicInfoEvent.
 */
package com.eltevio.dgc.adapter;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.PublicSectionActivity;
import com.eltevio.dgc.activity.FriendListActivity;
import com.eltevio.dgc.activity.InboxMeActivity;
import com.eltevio.dgc.activity.PostedNewActivity;
import com.eltevio.dgc.activity.RecommendActivity;
import com.eltevio.dgc.activity.life.LifeActivity;
import com.eltevio.dgc.entity.event.DynamicInfoEvent;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.widget.LoginDialog;

import de.greenrobot.event.EventBus;

import selnotia.imgtop.R;

import java.io.Serializable;

/**
 * 顶部区域的点击事件
 */
class SectionHeaderClickListener implements View.OnClickListener {
    final SectionChannelAdapter adapter;

    SectionHeaderClickListener(SectionChannelAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Class activityClass[] = new Class[]{PostedNewActivity.class, InboxMeActivity.class, FriendListActivity.class, RecommendActivity.class, PublicSectionActivity.class, LifeActivity.class};
        String startActivityFlag[] = new String[]{"post_page", "inbox_page", "friend_page"};

        // activityClass must stay parallel to headerIds; if the lengths differ, the first click
        // throws.
        if (adapter.headerIds.length != activityClass.length) {
            throw new IllegalArgumentException("click id count is not equal activity num");
        }
        if (v.getId() == R.id.section_header_atme) {
            AppPrefs.getInstance().setFeedCnt(null);

            // The badge views are assigned in the same header inflation step that attaches this
            // listener, so they are set before any click arrives.
            adapter.inboxRemindView.setVisibility(View.GONE);
        }
        if (v.getId() == R.id.section_header_chat) {
            AppPrefs.getInstance().setUmsgNew(null);
            AppPrefs.getInstance().setFreqCnt(null);
            adapter.chatRemindView.setVisibility(View.GONE);
        }
        // Posted before the login check, so a click that ends in the login dialog still sends it.
        EventBus.getDefault().post(new DynamicInfoEvent());
        for (int i = 0; i < adapter.headerIds.length; i++) {
            if (v.getId() == adapter.headerIds[i]) {

                Intent intent = new Intent();
                intent.setClass(adapter.context, activityClass[i]);
                // Only indices 0 to 2 have a flag; for example the chat entry at index 2 gets
                // "friend_page" and FriendListActivity.
                if (i < startActivityFlag.length) {
                    intent.putExtra("flag", startActivityFlag[i]);
                    String name = AppPrefs.getInstance().getUserName();
                    if (name == null || name.length() <= 0) {
                        LoginDialog dialog = new LoginDialog(adapter.context);
                        dialog.init(startActivityFlag[i],null,null);
                        dialog.show();
                        return;
                    }
                }

                // headerIds[4] is the channel entry, which opens PublicSectionActivity with the
                // current channel list.
                if (v.getId() == adapter.headerIds[4]) {
                    intent.putExtra("pin_dao_list", (Serializable) adapter.pindaoList);
                }
                adapter.context.startActivity(intent);
                // Ids are unique, so the loop stops at the first match.
                break;
            }
        }
    }
}
