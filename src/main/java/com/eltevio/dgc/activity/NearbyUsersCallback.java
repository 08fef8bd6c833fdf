/*
 * Handles the reply to the nearby-users request for FriendListActivity. The same steps are applied
 * to nearListView and nearUsers: a true ret has its list parsed by Gson into NearUser objects and
 * appended. A false ret or a reply that will not parse shows its message at the list through
 * onFailure. onFinish hides the loading layout and attaches a new NearUserAdapter over nearUsers.
 */
package com.eltevio.dgc.activity;

import android.view.View;

import com.eltevio.dgc.adapter.NearUserAdapter;
import com.eltevio.dgc.entity.NearUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;

import org.json.JSONObject;

import java.util.List;

/**
 * 附近的人（nearby_users）的结果
 */
class NearbyUsersCallback extends RequestCallback<String> {
    final FriendListActivity activity;

    NearbyUsersCallback(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        try {
            JSONObject json = new JSONObject(response.result);
            if (!json.optBoolean("ret")) {
                // A reply with no msg key shows an empty error text, because optString returns ""
                // for a missing key.
                onFailure(null, json.optString("msg"));
                return;
            }
            List<NearUser> users = new Gson().fromJson(json.getJSONArray("list").toString(),
                    new TypeToken<List<NearUser>>() { }.getType());
            activity.nearListView.refreshSuccess();
            // nearUsers only grows here. A second successful load adds its users after the
            // existing ones.
            activity.nearUsers.addAll(users);
        } catch (Exception e) {
            // Catches JSONException from a missing list array as well as Gson parse errors.
            // onFailure gets a null error.
            onFailure(null, "服务器返回数据有误,无法解析");
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        activity.nearListView.stopRefresh();
        activity.nearListView.setDataError(msg);
    }

    /** 有无结果都显示列表（失败时它的脚部显示原因） */
    @Override
    public void onFinish() {
        activity.nearLoadingLayout.setVisibility(View.GONE);
        activity.nearAdapter = new NearUserAdapter(activity, activity.nearUsers);
        activity.nearListView.setAdapter(activity.nearAdapter);
    }
}
