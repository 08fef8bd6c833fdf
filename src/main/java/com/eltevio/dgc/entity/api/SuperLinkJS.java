/*
 * Bridge object exposed to page script. uploadImage stores the progress mode in a static field and
 * opens the photo picker for a result. The host screen must then forward its activity result to
 * onActivityResult. That method uploads the chosen photo and reports back to the page through
 * WebUploadCallback. Because the mode is static, only one pending upload mode is kept at a time
 * across all instances.
 */
package com.eltevio.dgc.entity.api;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.eltevio.dgc.actions.PhotoUploader;
import com.eltevio.dgc.view.impl.WebUploadCallback;
import com.eltevio.superlink.SuperLinkWebView;
import com.ixmerel.tools.activity.AddPhotosActivity;

/**
 * 超链网页的 JS 接口，页面里的 superlink 对象。
 * uploadImage：选一张图片上传，图片 id 以 SuperLink.onSuccess("uploadImage", {serverId}) 交回页面。
 */
public class SuperLinkJS {

    /**
     * 选图上传的请求码
     */
    static final int REQUEST_UPLOAD_IMAGE = 71;

    /**
     * 上传时是否显示进度，选图回来时用
     */
    static int uploadMode;

    private final SuperLinkWebView webView;

    public SuperLinkJS(SuperLinkWebView webView) {
        this.webView = webView;
    }

    /**
     * 选一张图片上传
     *
     * @param isShowProgressTips 1 显示上传进度
     */
    @JavascriptInterface
    public void uploadImage(final int isShowProgressTips) {
        // JavaScript interface calls arrive on a background thread, so the work is posted to the
        // view's UI thread before an activity is started.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Stored statically because the result returns through the static
                // onActivityResult, which has no other reference to this instance.
                uploadMode = isShowProgressTips;
                webView.startActivityForResult(new Intent(webView.getContext(), AddPhotosActivity.class), REQUEST_UPLOAD_IMAGE);
            }
        });
    }

    /**
     * 网页打开的界面返回时由网页所在的页面调用
     */
    public static void onActivityResult(SuperLinkWebView webView, int requestCode, int resultCode, Intent data) {
        // Results with other request codes, cancelled picks and missing data are ignored.
        if (webView != null && requestCode == REQUEST_UPLOAD_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            new PhotoUploader(webView.getContext(), new WebUploadCallback(webView, uploadMode))
                    .upload(data.getStringExtra("chosen_photo_data"), "web");
        }
    }
}
