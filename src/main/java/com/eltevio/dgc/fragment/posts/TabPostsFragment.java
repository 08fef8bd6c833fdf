/*
 * Shows the posts for one navigation tab, chosen by the tab_name argument, in a pull-to-refresh
 * list. onCreate keeps the tab name only when it matches one of three known tabs. initViews then
 * picks a PostListAdapter for the picture and activity tabs and a HotPostsAdapter for any other
 * value. loadCollection maps the tab to an endpoint and a flag, adds the stored location and
 * address, and posts the request with a TabPostsCallback. That callback writes results back
 * through the package-visible listView, adapter and firstLoad fields. Refresh restarts at page 0,
 * and load-more advances the page.
 */
package com.eltevio.dgc.fragment.posts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.fragment.PostsItemClickListener;
import com.eltevio.dgc.adapter.HotPostsAdapter;
import com.eltevio.dgc.adapter.PostListAdapter;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.imgtop.R;

/** 导航栏tab帖子
 */
public class TabPostsFragment extends BaseFragment implements XListView.XListViewListener {

    private LinearLayout layout;
    XListView listView;
    /**
     * Typed as BaseAdapter because the concrete class depends on the tab; TabPostsCallback checks
     * that type before calling it.
     */
    BaseAdapter adapter;
    /**
     * Set by onRefresh and cleared by TabPostsCallback once a page has replaced the list.
     */
    boolean firstLoad = false;
    private final int pageSize = 20;
    int page = 0;

    /**
     * Stays null unless the argument matched one of the known tabs.
     */
    private String tabName; //导航栏名字

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or unknown tab_name leaves tabName null, and loadCollection then sends no
        // request.
        if (getArguments() != null){
            String tabName_ = getArguments().getString("tab_name");
            if (!TextUtils.isEmpty(tabName_)){
                if (tabName_.equals("图片")){
                    tabName = "图片";
                }else if (tabName_.equals("活动")){
                    tabName = "活动";
                }else if (tabName_.equals("最新回复")){
                    tabName = "最新回复";
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (layout == null) {
            layout = (LinearLayout) inflater.inflate(R.layout.posts_collection, container, false);
            initViews();
        }
        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent != null) {
            parent.removeView(layout);
        }
        return layout;
    }

    private void initViews() {
        listView = (XListView) layout.findViewById(R.id.posts_collection_lv);
        listView.setPullRefreshEnable(true);
        listView.setDataError("加载中...");
        if ("图片".equals(tabName)) {
            adapter = new PostListAdapter(getHostContext(), tabName);
        }else{
            if ("活动".equals(tabName)){
                adapter = new PostListAdapter(getHostContext(), tabName);
            }else {
                // Reached both for the latest-replies tab and for a null tabName.
                adapter = new HotPostsAdapter(getHostContext());
            }
        }

        listView.setAdapter(adapter);
        loadCollection();
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new PostsItemClickListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadCollection() {
        // Zero means no endpoint; only the three known tabs set a real resource id.
        int urlResId = 0;
        String post_flag = "";
        if (!TextUtils.isEmpty(tabName)){
            if (tabName.equals("图片")){
                urlResId = R.string.new_posts_imgs;
                post_flag = "";
            }else if (tabName.equals("活动")){
                urlResId = R.string.bbs_flag_posts_url;
                // Only the activity tab sends a non-empty flag.
                post_flag = "128";
            }else if (tabName.equals("最新回复")){
                // post_flag stays empty here, as it does for the picture tab.
                urlResId = R.string.new_posts_action2;
            }

            if (urlResId != 0) {
                String ibg_kind = getActivity().getString(R.string.ibg_kind);
                ApacheHttpRequest httpRequest = new ApacheHttpRequest();
                RequestParams params = new RequestParams();
                // begin is page * pageSize, so page 1 starts at 20 with plen 20; the location and
                // address are read from AppPrefs on every request.
                params.addParams("app_kind", ibg_kind, "day", 30, "flag", post_flag, "gps_lng", AppPrefs.getInstance().getLongitude(), "gps_lat", AppPrefs.getInstance().getLatitude(), "begin", page * pageSize,
                        "plen", pageSize, "need_imgs", "yes", "addr", AppPrefs.getInstance().getAddress(), "need_flag", true, "need_whs", "yes");
                String url = ImageUrls.getUrl(getHostContext(), urlResId);
                httpRequest.send(com.ixmerel.tools.http.client.HttpRequest.HttpMethod.POST, url, params, new TabPostsCallback(this));
            }
        }
    }

    @Override
    public void onRefresh() {
        page = 0;
        firstLoad = true;
        listView.setPullLoadEnable(false);
        loadCollection();
    }

    @Override
    public void onLoadMore() {
        ++page;
        // firstLoad is left unchanged here, so once a refresh response has cleared it, the
        // callback appends this page.
        loadCollection();
    }

}
