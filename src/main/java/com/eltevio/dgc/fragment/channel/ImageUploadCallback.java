/*
 * Handles the reply to a channel icon upload. When the reply parses and its ret flag is true, the
 * returned image id is stored on the create-channel fragment. A bad reply or a network failure
 * shows a short toast, but only while the fragment is still added to its host.
 */
package com.eltevio.dgc.fragment.channel;

import android.widget.Toast;

import com.eltevio.dgc.entity.api.CommUpImgApi;
import com.google.gson.Gson;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;

/**
 * 频道图标上传的结果：成功时记下图片 id，创建频道时带上
 */
class ImageUploadCallback extends RequestCallback<String> {
    final CreateChannelFragment fragment;

    ImageUploadCallback(CreateChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        CommUpImgApi api;
        try {
            // Malformed JSON throws here, and an empty body gives null; both end up as a null api.
            api = new Gson().fromJson(responseInfo.result, CommUpImgApi.class);
        } catch (RuntimeException e) {
            api = null;
        }
        // A null api covers both a parse error and an empty body.
        if (api != null && api.isRet()) {
            fragment.uploadedImageId = api.getImg_id();
        } else if (fragment.isAdded()) {
            Toast.makeText(fragment.getHostContext(), "频道图标上传失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        if (fragment.isAdded()) {
            Toast.makeText(fragment.getHostContext(), "频道图标上传失败：" + msg, Toast.LENGTH_SHORT).show();
        }
    }
}
