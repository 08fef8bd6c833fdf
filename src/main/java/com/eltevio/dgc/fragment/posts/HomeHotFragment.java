/*
 * Builds the recommendation page: a list with a banner header, filled by two independent requests.
 * One request fetches hot posts page by page and the other fetches recommended posts without
 * paging. The banner starts collapsed at zero height, showBanners expands it once images arrive,
 * and it scrolls between onResume and onStop. The fragment is registered on the EventBus from
 * onCreate to onDestroy, and a login-status change reloads hot posts from the first page. Refresh
 * reloads both requests from page 0, while load-more advances only the hot-posts page.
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
import com.eltevio.dgc.adapter.base.PostPairAdapter;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.MainImgsInfo;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.util.http.HttpRequestManager;
import com.eltevio.dgc.widget.pager.ImgScrollLayout;
import com.ixmerel.tools.util.DebugLog;
import com.ixmerel.tools.widget.listview.XListView;

import de.greenrobot.event.EventBus;
import selnotia.imgtop.R;
import com.ixmerel.tools.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/** 推荐页面
 */
public class HomeHotFragment extends BaseFragment implements XListView.XListViewListener {

    private LinearLayout layout;
    XListView listView;
    PostPairAdapter<PostsSimpleInfo, ActFlag> adapter;
    boolean firstLoad = true;
    private final int pageSize = 10;
    int page = 0;

    private View headerView;
    ImgScrollLayout bannerLayout;

    /**
     * Banner height in pixels, derived from the screen width; a 1080-pixel-wide screen gives 1080
     * / 3 + 30 = 390.
     */
    private int headerHeight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (layout == null) {
            layout = (LinearLayout) inflater.inflate(R.layout.fragment_home_hot, container, false);
            initViews();
            // Both requests run only on the first inflation, so a reused layout is not fetched
            // again.
            loadHotPosts(true);
            loadRecommendPosts(true);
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
        // Pairs with the unregister in onDestroy; the event bus finds onEventMainThread by its
        // name.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        listView = (XListView) layout.findViewById(R.id.x_list_view);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_hot_imgscroll, null);
        bannerLayout = (ImgScrollLayout) headerView.findViewById(R.id.img_scroll_layout);
        //根据设备大小设置
        headerHeight = ScreenUtils.getScreenWidth(getActivity()) / 3 + 30;
        // Zero height hides the banner until showBanners gives it headerHeight.
        bannerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

        listView.addHeaderView(headerView);

        adapter = PostPairAdapter.create(getActivity());
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setDataError("加载中...");
        listView.setXListViewListener(this);
        listView.setXListViewUpDownListener(new HomeHotUpDownListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**加载热门帖子
     */
    private void loadHotPosts(boolean useCache) {
        String url = ImageUrls.getUrl(getHostContext(), R.string.get_hots_url);
        HttpRequestManager requestManager = new HttpRequestManager(new HotPostsCallback(this));
        requestManager.setLoadingOptions(getActivity(), useCache, firstLoad);
        // Paged like the other lists: index = page * pageSize, so page 1 gives index 10 with size
        // 10.
        requestManager.postRequest(url, false, "ibg_kind", getHostContext().getString(R.string.ibg_kind), "need_img", true, "need_imgs", true, "need_whs", "yes", "index", page * pageSize, "size", pageSize);
    }

    @Override
    public void onResume() {
        if (adapter != null) {
            bannerLayout.startScroll();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (adapter != null) {
            bannerLayout.stopScroll();
        }
        super.onStop();
    }

    /**加载推荐贴
     */
    private void loadRecommendPosts(boolean useCache) {
        String url = ImageUrls.getUrl(getHostContext(), R.string.huashuo_main_tj_post_url);
        HttpRequestManager requestManager = new HttpRequestManager(new RecommendPostsCallback(this));
        requestManager.setLoadingOptions(getActivity(), useCache, firstLoad);
        // Only the kind is sent, with no paging values, so load-more never calls this.
        requestManager.postRequest(url, false, "s_ibg_kind", getHostContext().getString(R.string.ibg_kind));
    }

    /**展示图片轮播栏
     */
    void showBanners(List<MainImgsInfo> mainImgs) {
        try {
            // Null or empty input collapses the banner to zero height instead of showing an empty
            // pager.
            if (mainImgs == null || mainImgs.size() == 0) {
                bannerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
            } else {
                bannerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));

                List<String> bannerList = new ArrayList<>();
                List<String> descs = new ArrayList<>();
                // descs and bannerList are filled in the same order as mainImgs, so index i refers
                // to the same image in all three lists; a null subject becomes the text "null"
                // through the concatenation.
                for (int i = 0; i < mainImgs.size(); i++) {
                    descs.add(mainImgs.get(i).getSubject() + "");
                    bannerList.add(mainImgs.get(i).getImg_id());
                }
                if (mainImgs.size() > 0) {
                    bannerLayout.setData(mainImgs, descs, bannerList);
                }
            }
        }catch (Exception e){
            // Any failure while sizing or filling the banner is logged and swallowed, so the list
            // below stays usable.
            DebugLog.error(e.getMessage(),e);
        }
    }

    @Override
    public void onRefresh() {
        page = 0;
        firstLoad = true;
        listView.setPullLoadEnable(false);
        loadRecommendPosts(false);
        loadHotPosts(false);
    }

    @Override
    public void onLoadMore() {
        ++page;
        firstLoad = false;
        loadHotPosts(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 登录状态改变时更新热门数据
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(LoginStatusEvent event){
        // Events that arrive while the fragment is not attached are dropped, because loading needs
        // getHostContext and getActivity.
        if (!isAdded() || isDetached()){
            return;
        }
        page = 0;
        firstLoad = true;
        // Unlike onRefresh, this reloads with the cache allowed and leaves the recommended posts
        // as they are.
        loadHotPosts(true);
    }

}
