/*
 * Reports an image upload's outcome to a SuperLinkWebView as the result of its "uploadImage" call.
 * A loading dialog is shown with progress only in mode 1 and is hidden on success or error.
 */
package com.eltevio.dgc.view.impl;

import com.eltevio.dgc.view.contract.UploadCallback;
import com.eltevio.dgc.widget.custom.LoadingDialog;
import com.eltevio.superlink.SuperLinkWebView;

import org.json.JSONObject;

public class WebUploadCallback implements UploadCallback {


    private SuperLinkWebView webView;
    private LoadingDialog loadingDialog;
    private int mode;

    public WebUploadCallback(SuperLinkWebView webView, int mode) {
        this.webView = webView;
        this.mode = mode;
        this.loadingDialog = new LoadingDialog(webView.getContext());

        // 模式 1 时显示上传进度
        if (mode == 1){
            loadingDialog.showLoading("上传中...");
        }

    }

    @Override
    public void onProgress(String progress) {
        if (mode == 1){
            // The progress text is appended to the label, so each report replaces the dialog text.
            loadingDialog.showLoading("上传中..."+progress);
        }
    }

    @Override
    public void onSuccess(String imgId) {

        // JSONObject.quote escapes the id and wraps it in quotes so the payload stays valid JSON;
        // e.g. id abc gives {"serverId":"abc"}.
        webView.invokeSuccess("uploadImage","{\"serverId\":"+JSONObject.quote(imgId)+"}",true);
        loadingDialog.hideLoading();
    }

    @Override
    public void onError(String msg) {

        // The message is quoted the same way, giving e.g. {"msg":"timeout"} for the failure
        // payload.
        webView.invokeFailure("uploadImage","{\"msg\":"+JSONObject.quote(msg)+"}",true);
        loadingDialog.hideLoading();
    }
}
