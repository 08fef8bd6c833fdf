/*
 * Handles the link page's menu by list position: 0 reloads, 1 shares the page, 2 shares it with a
 * screenshot, 3 copies the URL to the clipboard and 4 opens it in another app. Each choice first
 * closes the popup and reads the current URL from the fragment. share builds a OnekeyShare from
 * the page title and URL, with the app name as the site.
 */
package com.eltevio.dgc.fragment;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ixmerel.tools.util.DebugLog;

import cn.sharesdk.onekeyshare.OnekeyShare;
import selnotia.imgtop.R;

import java.io.File;

/**
 * 超链菜单：刷新、分享、截图分享、复制网址、浏览器打开
 */
class SuperLinkPopupItemClickListener implements AdapterView.OnItemClickListener {

    final SuperLinkFragment fragment;

    SuperLinkPopupItemClickListener(SuperLinkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.dismissPopup();
        Context context = fragment.getActivity();
        String url = fragment.getCurrentUrl();
        // Positions must follow the order of the menu items, and any other position only closes
        // the popup.
        switch (position) {
            case 0:
                fragment.reloadWebView();
                break;
            case 1:
                share(context, url, null);
                break;
            case 2:
                File screenshot = fragment.captureScreenshot();
                share(context, url, screenshot.getPath());
                break;
            case 3:
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is labelled url and holds the URL as plain text.
                clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
                Toast.makeText(context, "网址已复制", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                try {
                    fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    DebugLog.error(e.getMessage(), e);
                }
                break;
        }
    }

    /**
     * 分享网页，imagePath 不为空时带上截图
     */
    private void share(Context context, String url, String imagePath) {
        // Without a web view the URL also serves as the title, so for a URL u the shared text
        // becomes "u u".
        String title = fragment.webView == null ? url : fragment.webView.getTitle();
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(title + " " + url);
        // A null imagePath leaves the share without an image, as for menu item 1.
        if (imagePath != null) {
            oks.setImagePath(imagePath);
        }
        oks.setUrl(url);
        oks.setSite(context.getString(R.string.app_name));
        oks.show(context);
    }
}
