/*
 * Runs as a posted task that gives the web view focus after loading starts.
 */
package com.eltevio.dgc.fragment;

/**
 * 开始加载后让网页取得焦点，页面里的输入框才能弹出键盘
 */
class SuperLinkDelayedTask implements Runnable {

    final SuperLinkFragment fragment;

    SuperLinkDelayedTask(SuperLinkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The task runs later, so it first checks that the fragment is still attached and its web
        // view still exists.
        if (fragment.isAdded() && fragment.webView != null) {
            fragment.webView.requestFocus();
        }
    }
}
