/*
 * Receives an image upload's progress text, the resulting image id, or an error message.
 */
package com.eltevio.dgc.view.contract;

public interface UploadCallback {

    /**
     * 进度反馈
     */
    void onProgress(String progress);

    /**
     * 成功回调
     */
    void onSuccess(String imgId);

    /**
     * 失败回调
     */
    void onError(String msg);
}
