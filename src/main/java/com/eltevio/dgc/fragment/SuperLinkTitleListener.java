/*
 * Shows each page title the web view reports in the fragment's title bar, and shows or hides the
 * back button according to the web view's history.
 */
package com.eltevio.dgc.fragment;

import android.view.View;

import com.eltevio.superlink.SuperLinkWebView;

/**
 * 网页的标题显示在标题栏上；能后退时显示返回按钮
 */
class SuperLinkTitleListener implements SuperLinkWebView.IwvTitle {

    final SuperLinkFragment fragment;

    SuperLinkTitleListener(SuperLinkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceivedTitle(String title) {
        // Titles that arrive after the web view is gone are ignored.
        if (fragment.webView == null) {
            return;
        }
        fragment.titleLayout.setTitleText(title);
        // GONE rather than INVISIBLE frees the button's space when there is no page to go back to.
        fragment.titleLayout.getLeftBtn().setVisibility(fragment.webView.canGoBack() ? View.VISIBLE : View.GONE);
    }
}
