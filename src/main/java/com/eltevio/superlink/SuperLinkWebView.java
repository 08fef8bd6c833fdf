/*
 * WebView for superlink pages. It enables JavaScript and exposes SuperLinkJS as window.superlink.
 * A progress bar and a title listener, both optional, are fed from the chrome client. Results are
 * pushed back to the page by calling SuperLink.onSuccess or onFailure. attach must be called
 * before startActivityForResult or the load-error page can work, since both use the stored
 * fragment or activity.
 */
package com.eltevio.superlink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.eltevio.dgc.entity.api.SuperLinkJS;
import com.eltevio.dgc.fragment.LoadErrorFragment;

import org.json.JSONObject;

/**
 * 超链的网页视图：链接在本视图里打开，加载进度显示在进度条上，页面标题交给标题监听；
 * 页面里的 superlink 对象是 SuperLinkJS，接口的结果通过 SuperLink.onSuccess / onFailure 交回页面；
 * 页面打不开时，在网页的位置显示 LoadErrorFragment，再次加载时去掉。
 */
public class SuperLinkWebView extends WebView {

    /**
     * 页面是否处于编辑状态
     */
    public static boolean editMode;

    /**
     * Set by attach; when fragment is null, activity receives startActivityForResult.
     */
    private Activity activity;
    private Fragment fragment;
    private ProgressBar progressBar;
    private IwvTitle iwvTitle;

    /**
     * 页面标题的监听
     */
    public interface IwvTitle {
        void onReceivedTitle(String title);
    }

    public SuperLinkWebView(Context context) {
        super(context);
        // Needed for the page scripts and for evaluateJavascript.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new SuperLinkJS(this), "superlink");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new page load removes an error page left from a failed load.
                showLoadError(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the error page when loading fails.
                showLoadError(true);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    // The bar stays visible below 100 and is hidden at 100.
                    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (iwvTitle != null) {
                    iwvTitle.onReceivedTitle(title);
                }
            }
        });
    }

    /**
     * 网页所在的界面和页面：页面打开的界面把结果交给这个页面
     */
    public void attach(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setIwvTitle(IwvTitle iwvTitle) {
        this.iwvTitle = iwvTitle;
    }

    /**
     * 加载网页
     *
     * @param activity 调用方的网页界面
     * @param url      地址
     */
    public void load(Class<?> activity, String url) {
        // Only the url is used.
        loadUrl(url);
    }

    /**
     * 从网页所在的页面打开一个界面，结果回到页面的 onActivityResult
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        // The fragment takes priority, so the result goes to its onActivityResult.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 接口 api 成功，json 为结果；complete 表示这次调用已结束
     */
    public void invokeSuccess(String api, String json, boolean complete) {
        invoke("onSuccess", api, json, complete);
    }

    /**
     * 接口 api 失败，json 为原因；complete 表示这次调用已结束
     */
    public void invokeFailure(String api, String json, boolean complete) {
        invoke("onFailure", api, json, complete);
    }

    private void invoke(String callback, String api, String json, boolean complete) {
        // invokeSuccess("pay", "{\"ok\":1}", true) runs SuperLink.onSuccess("pay",{"ok":1},true).
        // api is quoted as a JSON string, but json is inserted as written, so it must be a valid
        // JavaScript expression.
        evaluateJavascript("SuperLink." + callback + "(" + JSONObject.quote(api) + "," + json + "," + complete + ")", null);
    }

    /**
     * 在网页的位置显示或去掉加载出错的页面
     */
    private void showLoadError(boolean shown) {
        // Without an added fragment and a parent view there is no place for the error page.
        if (fragment == null || !fragment.isAdded() || getParent() == null) {
            return;
        }
        FragmentManager manager = fragment.getChildFragmentManager();
        // The parent's id is the container, so the error fragment covers the area that holds this
        // view; the parent needs an id.
        int container = ((View) getParent()).getId();
        Fragment error = manager.findFragmentById(container);
        // Adds only when none is present, so repeated errors don't stack fragments.
        if (shown && error == null) {
            // commitAllowingStateLoss lets this run even after the host has saved its state.
            manager.beginTransaction().add(container, new LoadErrorFragment()).commitAllowingStateLoss();
        } else if (!shown && error != null) {
            manager.beginTransaction().remove(error).commitAllowingStateLoss();
        }
    }
}
