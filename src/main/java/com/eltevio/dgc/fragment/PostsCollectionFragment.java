/*
 * Shows one channel's posts in a paged XListView. The channel id comes from the "kind_id"
 * argument, read only when "tab_name" is non-empty. onViewCreated loads the first page with the
 * cache allowed. Pull-to-refresh reloads page 0 and load-more advances pageIndex, and both bypass
 * the cache. Each load POSTs to the posts endpoint and hands the shared PostsLoadCallback a cache
 * key built from the same paging parameters, plus the refreshing flag. Taps on items go to
 * PostsItemClickListener.
 */
package com.eltevio.dgc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.MainApplication;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.adapter.base.PostPairAdapter;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.HttpCacheEntity;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.http.HttpHandler;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.client.HttpRequest;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.imgtop.R;

public class PostsCollectionFragment extends BaseFragment implements XListView.XListViewListener {
    XListView listView;
    PostPairAdapter<PostsSimpleInfo, ActFlag> adapter;

    /**
     * Set by loadPosts each time a request is actually sent: true for a reload of page 0, false
     * for load-more.
     */
    boolean refreshing = true;

    /**
     * Together with pageIndex this gives the request offset; e.g. pageIndex 2 gives begin 2 * 20 =
     * 40 with plen 20.
     */
    private final int pageSize = 20;
    int pageIndex = 0;

    /**
     * One callback instance serves every request; loadPosts re-initialises it with the new key and
     * flags before each send.
     */
    CacheAwareCallback responseHandler = new PostsLoadCallback(this);

    private String kindId;

    private LinearLayout rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getArguments() != null) {
            String kindName = this.getArguments().getString("tab_name");

            // Without a "tab_name", kindId stays null, and loadPosts then shows the channel-id
            // error instead of requesting.
            if (!TextUtils.isEmpty(kindName)) {
                this.kindId = this.getArguments().getString("kind_id");
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.posts_collection, container, false);
        listView = (XListView) rootView.findViewById(R.id.posts_collection_lv);
        listView.setDataError("加载中...");

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        adapter = PostPairAdapter.create(this.getActivity());

        listView.setAdapter(adapter);
        listView.setXListViewListener(this);

        // Reset so a recreated view starts again from the first page instead of the last pageIndex
        // this instance held.
        pageIndex = 0;
        this.loadPosts(true, true);

        listView.setOnItemClickListener(new PostsItemClickListener(this));
    }

    private void loadPosts(boolean useCache, boolean refreshing) {


        // With no channel id, pull-to-refresh is disabled and only the error text is shown; no
        // request is sent and the refreshing field keeps its previous value.
        if (TextUtils.isEmpty(kindId)) {
            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(true);

            listView.setDataError("频道id存在问题，请联系管理人员");

            return;
        }
        this.refreshing = refreshing;

        ApacheHttpRequest callRequest = new ApacheHttpRequest();
        RequestParams params = new RequestParams();
        // Both coordinates are sent as 0, and "begin" is the offset of the first post on the page,
        // pageIndex * pageSize.
        params.addParams("id", this.kindId, // 频道id
                "gps_lng", 0,
                "gps_lat", 0,
                "begin", this.pageIndex * this.pageSize,
                "plen", this.pageSize,
                "need_imgs", "yes",
                "need_flag", true,
                "need_whs", "yes"
        );

        String request_url = ImageUrls.getUrl(MainApplication.getContext(), R.string.new_bbs_posts2);


        // The key uses the same channel and paging values as the request, without the gps fields,
        // so each channel and page is cached under its own entry.
        String cacheKey = HttpCacheEntity.buildHttpKey(request_url,
                "id", this.kindId,
                "begin", this.pageIndex * this.pageSize,
                "plen", this.pageSize,
                "need_imgs", "yes",
                "need_flag", true,
                "need_whs", "yes"
        );

        // The callback gets this request's key and flags before send, and receives the returned
        // HttpHandler afterwards through setRequest.
        responseHandler.init(this.getActivity(), cacheKey, useCache, refreshing);

        HttpHandler call = callRequest.send(HttpRequest.HttpMethod.POST, request_url, params, responseHandler);

        responseHandler.setRequest(call);
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off while page 0 is reloaded, and the cache is bypassed.
        this.pageIndex = 0;
        listView.setPullLoadEnable(false);
        this.loadPosts(false, true);
    }

    @Override
    public void onLoadMore() {
        // pageIndex advances before the request, so the first load-more after page 0 asks for
        // begin 20.
        this.pageIndex++;
        this.loadPosts(false, false);
    }
}
