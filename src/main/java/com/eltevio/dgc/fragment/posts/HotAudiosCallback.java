/*
 * Fills the voice posts list from one response. When ret is true, page 0 replaces the audios and
 * later pages append them. A response with not_have marks the end of the list. Anything else,
 * including JSON that cannot be parsed, goes through onFailure, which stops both refresh and
 * load-more and shows the message.
 */
package com.eltevio.dgc.fragment.posts;

import com.eltevio.dgc.entity.AudioInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;

import org.json.JSONObject;

import java.util.List;

/** 语音帖子的结果
 */
class HotAudiosCallback extends RequestCallback<String> {

    final HotAudiosFragment fragment;

    HotAudiosCallback(HotAudiosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        // Load-more is switched back on for every successful response, before parsing.
        fragment.listView.setPullLoadEnable(true);
        try {
            JSONObject json = new JSONObject(response.result);
            if (json.optBoolean("ret")) {
                List<AudioInfo> audios = new Gson().fromJson(json.getJSONArray("list").toString(),
                        new TypeToken<List<AudioInfo>>() { }.getType());
                if (fragment.page == 0) {
                    fragment.listView.refreshSuccess();
                    fragment.audioAdapter.setAudios(audios);
                } else {
                    fragment.listView.stopLoadMore();
                    fragment.audioAdapter.addAudios(audios);
                }
            } else if (json.optBoolean("not_have")) {
                fragment.listView.stopRefresh();
                fragment.listView.showNoMore();
            } else {
                // A null error marks a failure reported by the server; optString gives an empty
                // string when msg is missing.
                onFailure(null, json.optString("msg"));
            }
        } catch (Exception e) {
            onFailure(null, "服务器返回数据有误,无法解析");
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        fragment.listView.stopRefresh();
        fragment.listView.stopLoadMore();
        // Concatenating with an empty string turns a null msg into the text null.
        fragment.listView.setDataError(msg + "");
    }
}
