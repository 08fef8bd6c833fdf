/*
 * Handles the reply to the chat-list request for FriendListActivity. A reply with a true ret has
 * its list array turned by Gson into ChartUser objects and appended to the activity's chartUsers.
 * A false ret, a missing list or text that will not parse goes to onFailure, which stops the
 * refresh and shows the message at the list. onFinish hides the loading layout and sets a new
 * UserListAdapter over chartUsers.
 */
package com.eltevio.dgc.activity;

import android.view.View;

import com.eltevio.dgc.adapter.UserListAdapter;
import com.eltevio.dgc.entity.ChartUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;

import org.json.JSONObject;

import java.util.List;

/**
 * 聊天列表（sns_user_msgs）的结果
 */
class ChartMessagesCallback extends RequestCallback<String> {
    final FriendListActivity activity;

    ChartMessagesCallback(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        try {
            JSONObject json = new JSONObject(response.result);
            if (!json.optBoolean("ret")) {
                // optBoolean gives false and optString gives an empty string when the keys are
                // absent, so a reply without ret still lands here.
                onFailure(null, json.optString("msg"));
                return;
            }
            List<ChartUser> users = new Gson().fromJson(json.getJSONArray("list").toString(),
                    new TypeToken<List<ChartUser>>() { }.getType());
            activity.chartListView.refreshSuccess();
            // Appends instead of replacing, so users from an earlier load stay in the list.
            activity.chartUsers.addAll(users);
        } catch (Exception e) {
            // onFailure is called with a null error here and above, so it must not use that
            // argument. A missing list key also ends up here, through getJSONArray's
            // JSONException.
            onFailure(null, "服务器返回数据有误,无法解析");
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        activity.chartListView.stopRefresh();
        activity.chartListView.setDataError(msg);
    }

    /** 有无结果都显示列表（失败时它的脚部显示原因） */
    @Override
    public void onFinish() {
        activity.chartLoadingLayout.setVisibility(View.GONE);
        activity.chartAdapter = new UserListAdapter(activity, activity.chartUsers);
        activity.chartListView.setAdapter(activity.chartAdapter);
    }
}
