/*
 * Lists the posts with the newest replies, twenty per page, in a pull-to-refresh list backed by a
 * PostPairAdapter. The layout is inflated once and kept, and initViews sends the first request
 * with the cache allowed. Later requests from refresh or load-more skip the cache. Each response
 * goes to a NewPostsCallback built with this fragment, and a tap on a row is handled by
 * PostsItemClickListener.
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
import com.eltevio.dgc.adapter.base.PostPairAdapter;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.util.http.HttpRequestManager;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.imgtop.R;

/**最新回复
 */
public class NewPostsFragment extends BaseFragment implements XListView.XListViewListener {

    private LinearLayout layout;
    XListView listView;
    PostPairAdapter<PostsSimpleInfo, ActFlag> adapter;
    boolean firstLoad = true;
    /**
     * Twice the page size used by the activity and hot lists.
     */
    private final int pageSize = 20;
    int page = 0;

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        listView = (XListView) layout.findViewById(R.id.posts_collection_lv);
        listView.setPullRefreshEnable(true);
        listView.setDataError("加载中...");
        adapter = PostPairAdapter.create(getActivity());
        listView.setAdapter(adapter);
        loadNewPosts(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new PostsItemClickListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadNewPosts(boolean useCache) {
        String ibg_kind = getActivity().getString(R.string.ibg_kind);
        String url = ImageUrls.getUrl(getHostContext(), R.string.new_posts_action2);//最新回复url
        HttpRequestManager requestManager = new HttpRequestManager(new NewPostsCallback(this));
        requestManager.setLoadingOptions(getActivity(), useCache, firstLoad);
        // begin is page * pageSize, so page 2 starts at begin 40 with plen 20; day 30 and an empty
        // flag are sent with every request. The second argument is true here, where the other
        // fragments' postRequest calls pass false.
        requestManager.postRequest(url, true, "app_kind", ibg_kind, "day", 30, "flag", "", "begin", page * pageSize, "plen", pageSize, "need_imgs", "yes", "need_flag", true, "need_whs", "yes");
    }

    @Override
    public void onRefresh() {
        page = 0;
        firstLoad = true;
        listView.setPullLoadEnable(false);
        loadNewPosts(false);
    }

    @Override
    public void onLoadMore() {
        ++page;
        // firstLoad is passed to setLoadingOptions, so clearing it marks this request as a
        // follow-up page.
        firstLoad = false;
        loadNewPosts(false);
    }

}
