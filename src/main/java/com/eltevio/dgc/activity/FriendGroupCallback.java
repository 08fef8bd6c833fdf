/*
 * Handles the response for one friend group. It parses the "list" array into FriendInfo objects
 * and appends them to the list captured at construction. If the activity still holds that same
 * list, it regroups all friends and sets a fresh GroupFriendAdapter on the friend list view. A
 * false "ret", parse errors and failures are only logged, together with the group index.
 */
package com.eltevio.dgc.activity;

import com.eltevio.dgc.adapter.GroupFriendAdapter;
import com.eltevio.dgc.entity.FriendInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.util.DebugLog;

import org.json.JSONObject;

import java.util.List;

/**
 * 一个好友分组的结果：加入这次加载的好友，重新分组显示
 */
class FriendGroupCallback extends RequestCallback<String> {
    final FriendListActivity activity;
    /**
     * Used only in the failure log message.
     */
    final int index;
    /** 发出请求时的好友列表；之后又重新加载了的话，这个结果不再显示 */
    final List<FriendInfo> friendInfos;

    FriendGroupCallback(FriendListActivity activity, int index) {
        this.activity = activity;
        this.index = index;
        // Captured by reference, so every group's result is added to the same list object.
        this.friendInfos = activity.friendInfos;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        try {
            JSONObject json = new JSONObject(response.result);
            if (!json.optBoolean("ret")) {
                onFailure(null, json.optString("msg"));
                return;
            }
            List<FriendInfo> friends = new Gson().fromJson(json.getJSONArray("list").toString(),
                    new TypeToken<List<FriendInfo>>() { }.getType());
            // Added even when the result is stale; the check below only decides whether it is
            // shown.
            friendInfos.addAll(friends);
            // Reference comparison: true only while the activity has not replaced its friendInfos
            // list since this request was made.
            if (friendInfos == activity.friendInfos) {
                activity.groupFriendsBy(friendInfos);
                activity.groupAdapter = new GroupFriendAdapter(activity, activity.groupFriends);
                activity.friendListView.setAdapter(activity.groupAdapter);
            }
        } catch (Exception e) {
            onFailure(null, e.getMessage());
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        DebugLog.debug("好友分组" + index + "加载失败: " + msg);
    }
}
