/*
 * Shows hot audio posts in a multi-column list. AudioPostsAdapter supplies the items, and the
 * XListView is bound to a MultiColumnAdapter that wraps it. Each page is posted with
 * ApacheHttpRequest and answered in a HotAudiosCallback that is given this fragment. The layout is
 * inflated once and reused, with the first request sent from initViews. The fragment stays
 * registered on the EventBus from onCreate to onDestroy so that a skin change can redraw the rows.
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
import com.eltevio.dgc.adapter.AudioPostsAdapter;
import com.eltevio.dgc.entity.event.SkinEvent;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.ixmerel.tools.adapter.MultiColumnAdapter;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.widget.listview.XListView;

import de.greenrobot.event.EventBus;
import selnotia.imgtop.R;

/**录音热贴
 */
public class HotAudiosFragment extends BaseFragment implements XListView.XListViewListener{

    private LinearLayout layout;
    XListView listView;
    /**
     * Wraps audioAdapter; the list is bound to this wrapper rather than to audioAdapter directly.
     */
    private MultiColumnAdapter adapter;
    AudioPostsAdapter audioAdapter;
    boolean firstLoad = false;
    private final int pageSize = 10;
    int page = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (layout == null){
            layout = (LinearLayout) inflater.inflate(R.layout.posts_collection, container, false);
            initViews();
        }
        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent != null){
            parent.removeView(layout);
        }
        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    private void initViews(){
        listView = (XListView) layout.findViewById(R.id.posts_collection_lv);
        listView.setPullLoadEnable(true);
        listView.setDataError("加载中...");
        audioAdapter = new AudioPostsAdapter(getHostContext());
        // The wrapper built around audioAdapter is the adapter the list actually displays.
        adapter = new MultiColumnAdapter(getActivity(), audioAdapter, 2, 0);
        listView.setAdapter(adapter);
        loadAudios();
        listView.setXListViewListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadAudios() {
        String ibg_kind = getHostContext().getString(R.string.ibg_kind);
        ApacheHttpRequest request = new ApacheHttpRequest();
        RequestParams params = new RequestParams();
        // The offset is page * pageSize, so page 3 gives index 30 with size 10.
        params.addParams("ibg_kind", ibg_kind, "index", page * pageSize, "size", pageSize);

        String url = ImageUrls.getUrl(getHostContext(), R.string.get_hots_audios_url);

        request.send(com.ixmerel.tools.http.client.HttpRequest.HttpMethod.POST, url, params, new HotAudiosCallback(this));
    }

    @Override
    public void onRefresh() {
        page = 0;
        firstLoad = true;
        listView.setPullLoadEnable(false);
        loadAudios();
    }

    @Override
    public void onLoadMore() {
        ++page;
        loadAudios();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**通用换肤事件回调
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(SkinEvent event){
        if (audioAdapter != null) {
            // The null check skips redrawing when the skin event arrives before initViews has
            // built the adapter.
            audioAdapter.notifyDataSetChanged();
        }
    }

}
