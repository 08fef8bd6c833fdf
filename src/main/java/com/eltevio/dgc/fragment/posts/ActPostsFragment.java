/*
 * Shows a pull-to-refresh list of activity posts, fetched page by page from a server endpoint
 * through HttpRequestManager. The root layout is inflated once and reused whenever the view is
 * recreated, and initViews sends the first request with the cache allowed. Refresh resets page to
 * 0 and sets firstLoad, while load-more advances page and clears firstLoad; both then request
 * again without the cache. Each response goes to an ActPostsCallback that is given this fragment.
 */
package com.eltevio.dgc.fragment.posts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.fragment.PostsItemClickListener;
import com.eltevio.dgc.adapter.base.PostAdapter;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.util.http.HttpRequestManager;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.imgtop.R;

/** 活动帖子
 */
public class ActPostsFragment extends BaseFragment implements XListView.XListViewListener {

    /**
     * Kept across onCreateView calls so the list and its loaded items survive when the fragment's
     * view is destroyed and recreated.
     */
    private LinearLayout layout;
    XListView listView;
    PostAdapter<PostsSimpleInfo> adapter;
    boolean firstLoad = true;
    private final int pageSize = 10;
    int page = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (layout == null) {
            layout = (LinearLayout) inflater.inflate(R.layout.posts_collection, container, false);
            initViews();
        }
        // A reused layout may still be attached to the previous container, and Android throws if a
        // view that already has a parent is added again.
        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent != null) {
            parent.removeView(layout);
        }
        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        listView = (XListView) layout.findViewById(R.id.posts_collection_lv);
        listView.setPullRefreshEnable(true);
        listView.setDataError("加载中...");
        adapter = PostAdapter.create(getActivity());
        listView.setAdapter(adapter);
        // Sent before the listener is attached, and it is the only load that allows the cache.
        loadPosts(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new PostsItemClickListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadPosts(boolean useCache) {
        String ibg_kind = getActivity().getString(R.string.ibg_kind);
        String url = ImageUrls.getUrl(getHostContext(), R.string.bbs_get_acts_url);
        HttpRequestManager requestManager = new HttpRequestManager(new ActPostsCallback(this));
        requestManager.setLoadingOptions(getActivity(), useCache, firstLoad);
        // The offset is page * pageSize, so page 2 asks for index 20 with size 10.
        requestManager.postRequest(url, false, "ibg_kind", ibg_kind, "index", page * pageSize, "size", pageSize, "need_imgs", "yes", "need_whs", "yes");
    }

    @Override
    public void onRefresh() {
        page = 0;
        firstLoad = true;
        listView.setPullLoadEnable(false);
        loadPosts(false);
    }

    @Override
    public void onLoadMore() {
        ++page;
        firstLoad = false;
        loadPosts(false);
    }

}
