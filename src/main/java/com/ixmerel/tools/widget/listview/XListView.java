/*
 * Extends ListView with a pull-down refresh header and a load-more footer. onTouchEvent grows the
 * header container while the finger drags down at the top; a release past the content height marks
 * the list refreshing and calls onRefresh. The footer starts loading when clicked, or when a
 * scroll reaches the last row. Refresh and load state live in a few flags plus footerState, and
 * the caller ends them with stopRefresh, stopLoadMore, refreshSuccess, showNoMore or setDataError.
 * Scroll callbacks pass through an auto-load check before going to the listener given to
 * setOnScrollListener.
 */
package com.ixmerel.tools.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带下拉刷新头和加载更多脚的 ListView（仿 Maxwin 的 XListView）。
 * 头部拉过自身高度后松开即刷新；点击脚部或滚动到底部时加载更多。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** 刷新与加载更多的回调 */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 手指上推（内容向上滚）时 onUp，下拉时 onDown */
    public interface XListViewUpDownListener {
        void onUp();

        void onDown();
    }

    /**
     * Damping for header pulls: the header grows by the finger distance divided by 1.8, so a 90 px
     * drag adds 50 px.
     */
    private static final float OFFSET_RATIO = 1.8f;

    /**
     * NORMAL invites loading, LOADING shows progress, NO_MORE blocks loading, and MESSAGE shows
     * the caller's text and allows a retry by click.
     */
    private static final int FOOTER_NORMAL = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_NO_MORE = 2;
    private static final int FOOTER_MESSAGE = 3;

    private XListViewListener listViewListener;
    private XListViewUpDownListener upDownListener;
    /**
     * The caller's scroll listener. This view registers itself with the superclass and forwards
     * each call to this listener.
     */
    private OnScrollListener scrollListener;

    private LinearLayout headerView;
    private LinearLayout headerContainer;
    private ProgressBar headerProgress;
    private TextView headerText;
    /**
     * The content height, 60 dp. Pulling the container past it arms a refresh, and the container
     * is held at this height while refreshing.
     */
    private int headerContentHeight;

    private LinearLayout footerView;
    private LinearLayout footerContent;
    private ProgressBar footerProgress;
    private TextView footerText;
    /**
     * Prevents the footer from being added twice when setAdapter is called again.
     */
    private boolean footerAdded;

    private boolean enablePullRefresh = true;
    private boolean pullRefreshing;
    private boolean enablePullLoad;
    private boolean pullLoading;
    private boolean enableScroll = true;
    private int footerState = FOOTER_NORMAL;
    private String footerMessage;

    /**
     * -1 means no gesture is in progress. It is reset on up or cancel, so the first move of a
     * gesture whose down went unseen gets a zero delta.
     */
    private float lastY = -1;
    /**
     * Movement accumulated since the last direction report, compared against touchSlop.
     */
    private float directionDelta;
    /**
     * Last reported direction: -1 for up, 1 for down, and 0 when nothing has been reported since
     * the press.
     */
    private int lastDirection;
    /**
     * Last state from onScrollStateChanged. onScroll uses it to check auto-load only while a touch
     * scroll or fling is in progress.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    private int touchSlop;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Calls super directly, because the override below only records the caller's listener.
        super.setOnScrollListener(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        // At density 3.0, for example, this is 180 px.
        headerContentHeight = (int) (60 * density);

        // 头部：可变高度的容器，内容贴底
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new LinearLayout(context);
        headerContainer.setGravity(Gravity.BOTTOM);
        // The container starts at height 0, so the header is hidden. Pulls change this height, and
        // the bottom gravity reveals the content from its lower edge as the height grows.
        headerView.addView(headerContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerContent.addView(headerProgress);
        headerText = new TextView(context);
        headerText.setText("下拉刷新");
        headerText.setPadding((int) (8 * density), 0, 0, 0);
        headerContent.addView(headerText);
        headerContainer.addView(headerContent,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerContentHeight));
        // Added as a non-selectable header. The constructor runs before the caller can add
        // headers, so it sits ahead of the caller's rows.
        addHeaderView(headerView, null, false);

        // 脚部：点击加载更多或重试
        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.VERTICAL);
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        footerContent.setPadding(pad, pad, pad, pad);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footerContent.addView(footerProgress);
        footerText = new TextView(context);
        footerText.setPadding((int) (8 * density), 0, 0, 0);
        footerContent.addView(footerText);
        footerView.addView(footerContent,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored in the loading and no-more states.
                if (footerState == FOOTER_NORMAL || footerState == FOOTER_MESSAGE) {
                    startLoadMore();
                }
            }
        });
        // enablePullLoad starts false, so the footer content stays hidden until
        // setPullLoadEnable(true) is called.
        updateFooter();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 脚部最后加入，保证它在调用者的 footer 之后
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Does not replace the internal listener. The given listener receives forwarded calls
        // after the auto-load check.
        scrollListener = l;
    }

    public void setXListViewListener(XListViewListener l) {
        listViewListener = l;
    }

    public void setXListViewUpDownListener(XListViewUpDownListener l) {
        upDownListener = l;
    }

    /** 是否可下拉刷新 */
    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // Hiding leaves the container's height untouched. Pulls stop growing it because
        // onTouchEvent checks enablePullRefresh.
        headerContainer.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /** 是否显示加载更多的脚部 */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        // Clears any loading, no-more or message state, so disabling and re-enabling also removes
        // a previous error.
        pullLoading = false;
        footerState = FOOTER_NORMAL;
        footerMessage = null;
        updateFooter();
    }

    /** false 时不处理下拉与滚动到底自动加载，只作普通 ListView 滚动 */
    public void setEnableScroll(boolean enable) {
        enableScroll = enable;
    }

    /** 结束头部的刷新状态 */
    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            // The header collapses only if a refresh was running. updateHeader still runs to reset
            // the text.
            setHeaderHeight(0);
        }
        updateHeader();
    }

    /** 结束脚部的加载状态 */
    public void stopLoadMore() {
        // Only a load in progress returns to NORMAL, so a no-more or message state set in the
        // meantime is kept.
        if (pullLoading) {
            pullLoading = false;
            footerState = FOOTER_NORMAL;
            updateFooter();
        }
    }

    /** 数据到达后结束刷新，并清除错误或“没有更多”的提示 */
    public void refreshSuccess() {
        // Unlike stopLoadMore, this resets the footer unconditionally, which clears NO_MORE so
        // loading more is possible again after a refresh.
        stopRefresh();
        pullLoading = false;
        footerState = FOOTER_NORMAL;
        footerMessage = null;
        updateFooter();
    }

    /** 脚部显示“没有更多了”，不再加载更多 */
    public void showNoMore() {
        pullLoading = false;
        footerState = FOOTER_NO_MORE;
        updateFooter();
    }

    /** 脚部显示提示（如“加载中...”或服务端错误），点击可重新加载 */
    public void setDataError(String msg) {
        pullLoading = false;
        footerState = FOOTER_MESSAGE;
        footerMessage = msg;
        updateFooter();
    }

    private void startLoadMore() {
        // Returns early when loading is disabled, already running, or past the end. Repeated
        // scroll callbacks at the bottom therefore trigger one onLoadMore until the caller ends
        // it.
        if (!enablePullLoad || pullLoading || footerState == FOOTER_NO_MORE) {
            return;
        }
        // State is set before the callback, so a stop call made synchronously inside onLoadMore is
        // not overwritten.
        pullLoading = true;
        footerState = FOOTER_LOADING;
        updateFooter();
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    private void updateFooter() {
        // MESSAGE and NO_MORE stay visible even with loading disabled, so the texts from
        // showNoMore and setDataError are still shown.
        boolean show = enablePullLoad || footerState == FOOTER_MESSAGE || footerState == FOOTER_NO_MORE;
        footerContent.setVisibility(show ? View.VISIBLE : View.GONE);
        footerProgress.setVisibility(footerState == FOOTER_LOADING ? View.VISIBLE : View.GONE);
        switch (footerState) {
            case FOOTER_LOADING:
                footerText.setText("正在加载...");
                break;
            case FOOTER_NO_MORE:
                footerText.setText("没有更多了");
                break;
            case FOOTER_MESSAGE:
                footerText.setText(footerMessage);
                break;
            default:
                footerText.setText("查看更多");
                break;
        }
    }

    private int getHeaderHeight() {
        // Reads the layout param instead of the measured height, so it reflects a value just set,
        // before the next layout pass.
        return headerContainer.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
        // Clamped at 0, so pushing up past the closed position cannot make the height negative.
        lp.height = Math.max(0, height);
        headerContainer.setLayoutParams(lp);
    }

    private void updateHeader() {
        if (pullRefreshing) {
            headerText.setText("正在刷新...");
            headerProgress.setVisibility(View.VISIBLE);
        } else {
            // The text changes once the pulled height passes the content height, which is the same
            // threshold onTouchEvent uses on release.
            headerText.setText(getHeaderHeight() > headerContentHeight ? "松开刷新数据" : "下拉刷新");
            headerProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With scrolling features off, header pulling, direction reports and release handling are
        // all skipped.
        if (!enableScroll) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each press restarts the Y tracking and the direction reporting.
                lastY = ev.getRawY();
                directionDelta = 0;
                lastDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                notifyDirection(deltaY);
                // The header resizes only while the first row is visible and the header is already
                // open or the finger is moving down, so upward moves with a closed header scroll
                // the list normally. A 36 px downward move adds 36 / 1.8 = 20 px.
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
                    updateHeader();
                    // Pins the list to its top, so the pull resizes the header instead of
                    // scrolling the content.
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // Acts only if the header was pulled open. A refresh fires only on a real
                // ACTION_UP past the content height, never on cancel, and not while a refresh is
                // already running.
                if (getHeaderHeight() > 0) {
                    if (enablePullRefresh && !pullRefreshing && getHeaderHeight() > headerContentHeight
                            && ev.getAction() == MotionEvent.ACTION_UP) {
                        pullRefreshing = true;
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    }
                    // Settles at the content height while refreshing and closes otherwise. For
                    // example, a release at 150 px with a 180 px content height and no refresh
                    // closes the header to 0.
                    setHeaderHeight(pullRefreshing ? headerContentHeight : 0);
                    updateHeader();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void notifyDirection(float deltaY) {
        if (upDownListener == null) {
            return;
        }
        directionDelta += deltaY;
        // A direction is reported once the accumulated movement reaches touchSlop, and only when
        // it differs from the last report. With a slop of 16, moves of −6, −6 and −6 report onUp
        // on the third, and further upward moves report nothing.
        if (Math.abs(directionDelta) < touchSlop) {
            return;
        }
        int direction = directionDelta < 0 ? -1 : 1;
        directionDelta = 0;
        if (direction != lastDirection) {
            lastDirection = direction;
            if (direction < 0) {
                upDownListener.onUp();
            } else {
                upDownListener.onDown();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrollState = state;
        // Checks auto-load when a scroll comes to rest, which covers flings that end at the
        // bottom.
        if (state == SCROLL_STATE_IDLE) {
            loadMoreIfAtEnd();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, state);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Each scroll step during a touch scroll or fling checks whether the footer has come into
        // view. onScroll calls made while idle do not trigger loading here.
        if (scrollState != SCROLL_STATE_IDLE) {
            loadMoreIfAtEnd();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /** 用户滚动到最后一项（脚部）可见时自动加载更多 */
    private void loadMoreIfAtEnd() {
        // Requires a closed header, no refresh running, and the last adapter row visible (the
        // footer when added last). With 22 rows including header and footer, loading starts when
        // getLastVisiblePosition() is 21.
        if (enableScroll && footerState == FOOTER_NORMAL && !pullRefreshing && getHeaderHeight() == 0
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }
}
