/*
 * Turns the channel navigation response into NaviEntity tabs for the home fragment. The body is
 * parsed as JSON, and only when its ret flag is true is the list array converted with Gson and
 * passed to syncTabs. Parse errors and request failures are only logged, so the current tabs stay
 * as they are.
 */
package com.eltevio.dgc.fragment;

import com.eltevio.dgc.entity.NaviEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.util.DebugLog;

import org.json.JSONObject;

import java.util.List;

/**
 * 频道导航的结果，同步到首页的标签
 */
class NavigationCallback extends RequestCallback<String> {

    final HomeFragment host;

    NavigationCallback(HomeFragment host) {
        this.host = host;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        try {
            JSONObject json = new JSONObject(response.result);
            // optBoolean yields false when ret is missing, so such a response changes nothing.
            if (json.optBoolean("ret")) {
                // getJSONArray throws when list is absent, and the catch below logs it.
                List<NaviEntity> tabs = new Gson().fromJson(json.getJSONArray("list").toString(),
                        new TypeToken<List<NaviEntity>>() { }.getType());
                host.syncTabs(tabs);
            }
        } catch (Exception e) {
            DebugLog.error(e.getMessage(), e);
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        DebugLog.debug("navigation: " + msg);
    }
}
