/*
 * Hands each download started in the web view to whatever app handles an ACTION_VIEW intent for
 * its URL; the other download details are ignored.
 */
package com.eltevio.dgc.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.ixmerel.tools.util.DebugLog;

/**
 * 网页里的下载交给系统（浏览器）去下载
 */
class SuperLinkDownloadListener implements DownloadListener {

    final SuperLinkFragment fragment;

    SuperLinkDownloadListener(SuperLinkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // A detached fragment cannot start activities, so callbacks that arrive late are dropped.
        if (!fragment.isAdded()) {
            return;
        }
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            DebugLog.error(e.getMessage(), e);
        }
    }
}
