/*
 * Hosts a SuperLinkWebView in a fragment, with an optional title bar and a floating "more" icon
 * chosen by the string arguments from newInstance, where only "1" shows an item. initViews builds
 * the views once, then onViewCreated calls loadUrl, which sets up the progress bar, download and
 * title listeners, a delayed task and the icon click. The title bar's right area and the more icon
 * both open the same five-item popup through showPopupMenu, which differs only in where it is
 * placed. Public methods let the host go back, reload, reset or jump to the start of the history;
 * resetWebView destroys the web view and builds the views and the page again. Pause and resume
 * reach the web view by reflection together with its timers, and skin events reskin the title.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.eltevio.dgc.activity.MoreInfoWebViewActivity;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.adapter.ItemAdapter;
import com.eltevio.dgc.entity.ItemEntity;
import com.eltevio.dgc.entity.api.SuperLinkJS;
import com.eltevio.dgc.entity.event.SkinEvent;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.util.DrawableUtil;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.eltevio.superlink.SuperLinkWebView;
import com.ixmerel.tools.util.DebugLog;
import com.ixmerel.tools.util.FileUtil;
import com.ixmerel.tools.util.MediaScanUtil;
import com.ixmerel.tools.util.ScreenShotUtil;

import de.greenrobot.event.EventBus;
import selnotia.imgtop.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 超链的Fragment
 */
public class SuperLinkFragment extends BaseFragment {

    /**
     * 地址回调
     */
    UrlCallback urlCallback;
    /**
     * 标题视图
     */
    OCTitleLayout titleLayout;
    /**
     * 更多的布局
     */
    PopupWindow popupWindow;
    /**
     * 布局
     */
    private LinearLayout rootView;
    /**
     * 进度条
     */
    private ProgressBar progressBar;
    /**
     * 超链视图
     */
    SuperLinkWebView webView;
    /**
     * 更多的图标
     */
    private ImageView moreIcon;
    /**
     * 地址，在超链接用的
     */
    private String url;
    /**
     * 网页容器视图
     */
    private ViewGroup webContainer;

    // ---------------------- 运行时使用的成员变量

    private Handler handler = new Handler();

    /**
     * 实例方法
     *
     * @param url        访问地址
     * @param showTitle  超链是否显示标题，传1表示显示，传0或其它值不显示
     * @param showMoreBt 超链是否显示更多按钮
     * @return SuperLinkFragment
     */
    public static SuperLinkFragment newInstance(String url, String showTitle, String showMoreBt) {
        SuperLinkFragment superLinkFragment = new SuperLinkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("super_link_key", "" + url);
        // Defaults: without a value the more icon is hidden ("0") and the title is shown ("1").
        showMoreBt = (showMoreBt == null ? "0" : showMoreBt);//更多按钮有默认值的
        bundle.putString("super_link_show_title", showTitle == null ? "1" : showTitle);
        bundle.putString("super_link_show_ball", showMoreBt);
        superLinkFragment.setArguments(bundle);
        return superLinkFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A static field, so creating any instance of this fragment resets it for every
        // SuperLinkWebView.
        SuperLinkWebView.editMode = false;

        // Needed for onEventMainThread(SkinEvent); onDestroy unregisters.
        EventBus.getDefault().register(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is made once and reused, so the loaded page survives when the view is created
        // again.
        if (rootView == null) {
            rootView = (LinearLayout) inflater.inflate(R.layout.super_link_fragment_layout, container, false);
            initViews();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    private void initViews() {
        titleLayout = (OCTitleLayout) rootView.findViewById(R.id.custom_title_layout);
        // The left button is hidden but still gets a click listener.
        titleLayout.getLeftBtn().setVisibility(View.GONE);
        titleLayout.setTitleText("");
        titleLayout.getLeftBtn().setOnClickListener(new SuperLinkBackClickListener(this));

        webContainer = (ViewGroup) rootView.findViewById(R.id.webView_fl);
        // The web view is made in code and added to the container, so resetWebView can destroy it
        // and put a new one in its place.
        webView = new SuperLinkWebView(getActivity());
        webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.attach(getActivity(), this);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        progressBar.setProgressDrawable(DrawableUtil.getDrawable("oc_line_progress_loading"));

        moreIcon = (ImageView) rootView.findViewById(R.id.super_link_iv);

        // Both items start hidden. They are shown only when their argument equals "1" exactly, so
        // "0", "true" or null keep them hidden.
        titleLayout.setVisibility(View.GONE);
        moreIcon.setVisibility(View.GONE);

        // 判断显不显示titleLayout
        String showTitle = getArguments().getString("super_link_show_title");
        String showBall = getArguments().getString("super_link_show_ball");

        // --------- 判断发现下的超链是否需要显示标题和更多按钮
        if (showTitle != null && showTitle.equals("1")) {
            titleLayout.setVisibility(View.VISIBLE);

            // Adds a right-side icon on each run of initViews; resetWebView clears the right area
            // first so icons do not pile up.
            View view = getActivity().getLayoutInflater().inflate(R.layout.me_right_top_ico, null);
            titleLayout.getRightExpandLL().setVerticalGravity(Gravity.CENTER_VERTICAL);
            titleLayout.getRightExpandLL().addView(view);
            titleLayout.getRightExpandLL().setVisibility(View.VISIBLE);
            titleLayout.getRightExpandLL().setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

            titleLayout.getRightExpandLL().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 places the popup under the title bar's right area.
                    showPopupMenu(1);
                    //更多使用1
                }
            });

        }

        if (showBall != null && showBall.equals("1")) {// 显示的图标超链更多按钮
            moreIcon.setVisibility(View.VISIBLE);
        }

        titleLayout.setOnLongClickListener(new SuperLinkTitleLongClickListener(this));

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after initViews, because loadUrl uses webView, progressBar and moreIcon.
        loadUrl();
    }


    private void loadUrl() {
        url = getArguments().getString("super_link_key");

        // With no address nothing loads, and the more icon gets no click listener.
        if (url == null || url.equals("")) {//容错处理
            return;
        }

        webView.setProgressBar(progressBar);
        webView.setDownloadListener(new SuperLinkDownloadListener(this));

        webView.load(MoreInfoWebViewActivity.class, url);

        webView.setIwvTitle(new SuperLinkTitleListener(this));

        // Runs 500 ms later on the thread that created the fragment's Handler.
        handler.postDelayed(new SuperLinkDelayedTask(this), 500);

        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(2);
            }
        });


    }


    /**
     * 返回不销毁fragment，而只在webView中后退
     *
     * @return 是否执行了后退
     */
    public boolean goBackIfPossible() {
        boolean done = false;
        DebugLog.debug(getUserVisibleHint() + "this.getUserVisibleHint()");
        // 必须可见并且可以后退
        if (isAdded() && getUserVisibleHint() && webView.canGoBack()) {
            webView.goBack();
            done = true;
        }
        return done;
    }

    /**
     * 刷新网页
     */
    public void reloadWebView() {
        if (isAdded() && webView != null) {
            webView.reload();
        }
    }

    /**
     * 重置webView
     */
    public void resetWebView() {
        // Clears history, form data and cache, destroys the web view, then rebuilds the views and
        // loads the argument address again; any exception is only logged.
        try {
            if (isAdded() && webView != null) {
                webView.clearHistory();
                webView.clearFormData();
                webView.clearCache(true);
                webView.destroy();
                webView = null;

                webContainer.removeAllViews();
                // Cleared so that initViews can add the right-side icon again without a duplicate.
                titleLayout.getRightExpandLL().removeAllViews();

                initViews();
                loadUrl();
            }
        } catch (Exception e) {
            DebugLog.error(e.getMessage(), e);
        }
    }

    /**
     * 跳到开始页面
     */
    public void goToHistoryStart() {
        if (isAdded() && webView != null) {
            // Example: a current index of 3 gives a step of -3, which reaches entry 0; at index 0
            // the step is 0 and the page stays.
            int stepToFirst = -webView.copyBackForwardList().getCurrentIndex();
            webView.goBackOrForward(stepToFirst);
        }
    }

    /**
     * 地址回调
     */
    public interface UrlCallback {
        /**
         * 回调
         *
         * @param url 地址
         */
        void onUrlChanged(String url);
    }

    final boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * 销毁Popup
     */
    public void dismissPopup() {
        // Clearing the reference makes isPopupShowing false until another popup is built.
        if (isPopupShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 当type=1的时候popup在右上角，否则在超链更多图标处弹出
     *
     * @param type 更多按钮是1，超链的更多图标是2
     */
    private void showPopupMenu(int type) {
        View rightMenu = getActivity().getLayoutInflater().inflate(R.layout.pop_list_view_layout, null);
        final ListView listView = (ListView) rightMenu.findViewById(R.id.pop_list_view);
        List<ItemEntity> listItem = new ArrayList<>();

        ItemEntity refreshItem = new ItemEntity();
        refreshItem.setDrawableId(R.drawable.super_link_refresh);
        refreshItem.setItemName("刷新");
        listItem.add(refreshItem);

        ItemEntity shareItem = new ItemEntity();
        shareItem.setDrawableId(R.drawable.super_link_post_details_fx);
        shareItem.setItemName("分享");
        listItem.add(shareItem);

        ItemEntity screenshotShareItem = new ItemEntity();
        screenshotShareItem.setDrawableId(R.drawable.super_link_cut_share);
        screenshotShareItem.setItemName("截图分享");
        listItem.add(screenshotShareItem);

        ItemEntity copyLinkItem = new ItemEntity();
        copyLinkItem.setDrawableId(R.drawable.super_link_copy_link);
        copyLinkItem.setItemName("复制网址");
        listItem.add(copyLinkItem);

        ItemEntity browserItem = new ItemEntity();
        browserItem.setDrawableId(R.drawable.super_link_browser_web);
        browserItem.setItemName("浏览器打开");
        listItem.add(browserItem);

        listView.setAdapter(new ItemAdapter(getActivity(), listItem));
        //新建PopupWindow
        popupWindow = new PopupWindow(rightMenu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 设置此参数获得焦点，否则无法点击
        popupWindow.setFocusable(true);
        listView.setOnItemClickListener(new SuperLinkPopupItemClickListener(this));

        //在当前活动展示弹出窗口
        if (type == 1) {
            popupWindow.showAsDropDown(titleLayout.getRightExpandLL());
        } else {
            // Type 2 positioning: measure(0, 0) uses unspecified specs, so the measured height is
            // the content's own size. Example: icon top 1200 and measured height 40 give y = 1200
            // − 200 − 15 = 985.
            int[] location = new int[2];
            moreIcon.getLocationOnScreen(location);
            rightMenu.measure(0, 0);
            DebugLog.debug("location[0]:" + location[0] + "location[1]:" + location[1] + "view.getHeight():" + rightMenu.getHeight() + "iv.getMeasuredHeight():" + rightMenu.getMeasuredHeight());
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            popupWindow.showAtLocation(moreIcon, Gravity.NO_GRAVITY, location[0], location[1] - rightMenu.getMeasuredHeight() * 5 - 15);
        }


        popupWindow.getContentView().setOnTouchListener(new SuperLinkPopupTouchListener(this));
    }

    final File captureScreenshot() {
        // The name comes from the device udid, so each capture overwrites the last; the media scan
        // lets the gallery see the file.
        String screenshotFileName = AppPrefs.getInstance().getUdid() + "_shot.png";
        File screenshot = FileUtil.getFile(screenshotFileName);
        ScreenShotUtil.capture(getActivity(), screenshot);
        MediaScanUtil.scan(getActivity(), FileUtil.getPath(screenshotFileName));

        return screenshot;
    }

    /**
     * Prefers the web view's current address after navigation and falls back to the argument
     * address while webView is null.
     */
    final String getCurrentUrl() {
        String url = this.url;
        if (webView != null) {
            url = webView.getUrl();
        }
        return url;
    }


    @Override
    public void onResume() {
        super.onResume();

        try {
            // Calls the web view class's public onResume by reflection; failures are only printed,
            // and resumeTimers still runs.
            Method onResume = webView.getClass().getMethod("onResume");
            onResume.invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }


        webView.resumeTimers();
    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            // Like onResume: the reflective call fails without stopping pauseTimers, which pauses
            // JavaScript timers for every web view in the process.
            Method onPause = webView.getClass().getMethod("onPause");
            onPause.invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }


        webView.pauseTimers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional
     * data from it.  The <var>resultCode</var> will be
     * {@link #RESULT_CANCELED} if the activity explicitly returned that,
     * didn't return any result, or crashed during its operation.
     * <p/>
     * <p>You will receive this call immediately before onResume() when your
     * activity is re-starting.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from activities started for this page go to SuperLinkJS together with the
        // current web view.
        SuperLinkJS.onActivityResult(webView, requestCode, resultCode, data);
    }

    /**
     * Skin events can arrive before initViews has run, hence the null check.
     */
    public void onEventMainThread(SkinEvent skinEvent) {
        if (titleLayout != null) {
            titleLayout.applySkin();
        }
    }


}
