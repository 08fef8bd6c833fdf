/*
 * Opens the server's more-info page in an in-app WebView under a title bar. The plain
 * WebViewClient keeps followed links inside the WebView, and Back steps through the WebView
 * history before it leaves the screen.
 */
package com.eltevio.dgc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.widget.custom.OCTitleLayout;

import selnotia.imgtop.R;

/**
 * “更多信息”：在页面内打开服务器上的介绍页（more_info_url），页内的链接也在这里打开。
 */
public class MoreInfoWebViewActivity extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        OCTitleLayout title = new OCTitleLayout(this, null);
        title.setTitleText("关于话说");
        root.addView(title);
        webView = new WebView(this);
        // Without a client set, followed links would be handed to an external browser.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        webView.loadUrl(ImageUrls.getUrl(this, R.string.more_info_url));
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the WebView has no page to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
