/*
 * Loads the recommended posts shown in the hot page's banner. A JSON response with ret true has
 * its list converted to MainImgsInfo with Gson and passed to showBanners. Any other response
 * leaves the banner as it is, and parse errors and request errors are only logged.
 */
package com.eltevio.dgc.fragment.posts;

import com.eltevio.dgc.entity.MainImgsInfo;
import com.eltevio.dgc.util.http.HttpCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

import org.json.JSONObject;

import java.util.List;

/** 推荐帖子的结果，显示在图片轮播栏
 */
class RecommendPostsCallback extends HttpCallback {

    final HomeHotFragment fragment;

    RecommendPostsCallback(HomeHotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(ResponseInfo response) {
        try {
            // The result is untyped, so it is cast to String; a result that is not a String throws
            // ClassCastException, which is logged below.
            JSONObject json = new JSONObject((String) response.result);
            if (json.optBoolean("ret")) {
                List<MainImgsInfo> posts = new Gson().fromJson(json.getJSONArray("list").toString(),
                        new TypeToken<List<MainImgsInfo>>() { }.getType());
                fragment.showBanners(posts);
            }
        } catch (Exception e) {
            DebugLog.error(e.getMessage(), e);
        }
    }

    @Override
    public void onError(HttpException error, String msg) {
        DebugLog.debug("recommend posts: " + msg);
    }
}
