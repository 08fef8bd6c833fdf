/*
 * Receives progress and the result of one photo upload started by PhotoUploader, and reports them
 * to that uploader's view. It also keeps the shared static path-to-id map up to date. On success,
 * the image id parsed from the JSON replaces the "-1" marker stored for this file path. On any
 * failure the entry is removed, so the same path can be uploaded again.
 */
package com.eltevio.dgc.actions;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.api.CommUpImgApi;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

import java.text.DecimalFormat;
import java.text.NumberFormat;

class ImageUploadCallback extends CacheAwareCallback<String> {

    final PhotoUploader owner;
    final String filePath;
    /**
     * Renders a ratio as a whole percentage, so 0.25 is shown as "25%".
     */
    NumberFormat percentFormat = new DecimalFormat("0%");

    ImageUploadCallback(PhotoUploader r, String path){
        owner = r;
        filePath = path;
    }


    @Override
    public void onLoading(final long count, final long current, boolean loading) {
        super.onLoading(count, current, loading);
        if (loading) {
            // The long values are converted to double before dividing: 512 of 2048 bytes gives
            // 0.25 instead of integer 0.
            final double p = (current * 1.0) / count;
            String progress = percentFormat.format(p);
            owner.view.onProgress(progress);
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        super.onSuccess(responseInfo);
        DebugLog.debug("img upload " + responseInfo.result);
        Gson gson = new Gson();
        CommUpImgApi object = gson.fromJson(responseInfo.result, CommUpImgApi.class);
        // A null result, such as from an empty body, goes through onFailure so the view gets an
        // error and the cache entry is cleared.
        if (object == null) {
            onFailure(null, "数据解析异常");
            return;
        }

        if (object.isRet()) {
            final String imgId = object.getImg_id();
            // Replaces the in-flight marker, so a later checked upload of the same path returns
            // this id without a request.
            PhotoUploader.uploadedImageIds.put(filePath, imgId);
            owner.view.onSuccess(imgId);
        } else {
            owner.view.onError("" + object.getMsg());
            PhotoUploader.uploadedImageIds.remove(filePath);
        }
    }

    @Override
    public void onFailure(HttpException error, String s) {
        DebugLog.debug("上传失败:" + s);
        owner.view.onError(s);
        PhotoUploader.uploadedImageIds.remove(filePath);
    }
}
