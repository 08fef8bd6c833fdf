/*
 * Shows one channel's posts as a pull-to-refresh waterfall list, fetched from the server ten at a
 * time. The channel id comes in as the "kind_id" argument. loadPosts reads it and posts a request
 * whose offset is page × pageSize, and KindPostsCallback receives the reply. onRefresh goes back
 * to page 0 without using the cache, while onLoadMore moves to the next page; refreshing tells the
 * request manager which of the two is running. The root view is inflated once and reused when the
 * view is created again. openPicPost opens the post editor for this channel, or the login screen
 * when no phone number is stored.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltevio.dgc.ImageUrls;
import selnotia.basic.UserLoginActivity;
import com.eltevio.dgc.activity.PicPostActivity;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.adapter.WaterfallAdapter;
import com.eltevio.dgc.util.http.HttpRequestManager;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.widget.listview.XMultiListView;

import selnotia.imgtop.R;

/**
 * 频道帖子瀑布流
 */
public class KindPostListFragment extends BaseFragment implements XMultiListView.XListViewListener {
    XMultiListView listView;
    WaterfallAdapter adapter;
    /**
     * Starts true so that the first load counts as a refresh; it is passed to setLoadingOptions on
     * every request.
     */
    boolean refreshing = true;
    /**
     * 每页加载的条数
     */
    private final int pageSize = 10;
    /**
     * Zero-based page number. Example: page 2 with pageSize 10 sends begin 20 and plen 10.
     */
    int page = 0;
    String kindId;// 频道的id
    private LinearLayout rootView;

    /**
     * 构造方法
     *
     * @param kindId 频道的id
     * @return KindPostListFragment
     */
    public static KindPostListFragment newInstance(String kindId) {
        KindPostListFragment fragment = new KindPostListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("kind_id", "" + kindId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view, list and adapter are made once, so reloaded posts survive when the view is
        // created again, and the first load runs only once.
        if (rootView == null) {
            rootView = (LinearLayout) inflater.inflate(R.layout.water_fall_flow_layout, container, false);
            initViews();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so it is detached from the old container before being
        // returned again.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        listView = (XMultiListView) rootView.findViewById(R.id.x_multi_list_view);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);

        adapter = new WaterfallAdapter(getHostContext());
        listView.setAdapter(adapter);

        // Only this first load may use the cache; refresh and load-more always pass false.
        loadPosts(true);// 加载频道的数据

        listView.setXListViewListener(this);
        listView.setOnScrollListener(new WaterfallScrollListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 加载频道的帖子
     *
     * @param useCache 是否先取缓存的结果
     */
    private void loadPosts(boolean useCache) {
        kindId = getArguments().getString("kind_id");
        // A missing id shows the error text in the list, and no request is sent.
        if (TextUtils.isEmpty(kindId) || kindId.equals("")) {
            listView.setDataError("频道Id存在问题");
            return;
        }

        String url = ImageUrls.getUrl(getHostContext(), R.string.img_bbs_posts);

        HttpRequestManager httpRequestManager = new HttpRequestManager(new KindPostsCallback(this));

        // 加载动画
        httpRequestManager.setLoadingOptions(getActivity(), useCache, refreshing);

        // The arguments are key/value pairs in order: channel id, offset, page length and flags
        // asking for images, flags and sizes.
        httpRequestManager.postRequest(url, true,
                "id", kindId,// 频道id
                "begin", page * pageSize,
                "plen", pageSize,
                "need_imgs", "yes",
                "need_flag", true,
                "need_whs", "yes");
    }

    @Override
    public void onRefresh() {
        // Resets to the first page and turns load-more off while the refresh runs.
        page = 0;
        refreshing = true;
        listView.setPullLoadEnable(false);
        loadPosts(false);
    }

    @Override
    public void onLoadMore() {
        // The page number goes up before the request, so the offset moves forward one page.
        page++;
        refreshing = false;
        loadPosts(false);
    }

    /**
     * 打开发帖子页面，图文消息
     */
    public void openPicPost() {
        if (TextUtils.isEmpty(kindId) || kindId.equals("")) {
            listView.setDataError("频道Id存在问题");
            return;
        }

        // A null phone number counts as not logged in, so the login screen opens instead of the
        // editor.
        if (AppPrefs.getInstance().getPhoneNum() == null) {
            showToast("请先登录");
            Intent intent = new Intent(getActivity(), UserLoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), PicPostActivity.class);
            intent.putExtra("kind_id", kindId);
            // The editor receives the channel id and action value 2.
            intent.putExtra("activity_action", 2);
            startActivity(intent);
        }
    }
}
