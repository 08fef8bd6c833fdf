/*
 * Shows pending friend requests in FriendListActivity. On a response with "ret" true and a
 * non-empty "list", it writes the count and the names joined with "、" into friendListSize and
 * shows friendRequestLayout; otherwise it hides that layout. Parse errors and failures are only
 * logged and leave the layout as it was.
 */
package com.eltevio.dgc.activity;

import android.view.View;

import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 朋友请求（get_mkf_reqs）的结果：有请求时显示请求的人数和称呼
 */
class FriendRequestsCallback extends RequestCallback<String> {
    final FriendListActivity activity;

    FriendRequestsCallback(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        try {
            JSONObject json = new JSONObject(response.result);
            JSONArray list = json.optJSONArray("list");
            if (!json.optBoolean("ret") || list == null || list.length() == 0) {
                activity.friendRequestLayout.setVisibility(View.GONE);
                return;
            }
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < list.length(); i++) {
                // For two requests named A and B this builds "A、B", and the line below shows
                // "朋友请求(2)：A、B".
                names.append(i > 0 ? "、" : "").append(list.getJSONObject(i).optString("name"));
            }
            activity.friendListSize.setText("朋友请求(" + list.length() + ")：" + names);
            activity.friendRequestLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            onFailure(null, e.getMessage());
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        DebugLog.debug("朋友请求加载失败: " + msg);
    }
}
