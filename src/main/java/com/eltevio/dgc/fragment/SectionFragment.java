/*
 * Keeps the user's channel list in a per-udid database and a per-udid SharedPreferences file. On
 * view creation it loads stored channels, requests the initial channel set, and then branches.
 * With no pending snapshot under temp it fetches the server list using the stored ver; with one,
 * it uploads the snapshot and fetches the follow list. syncPindaoList normalizes kinds, stores the
 * JSON snapshot in temp and rewrites the PindaoInfo table, and changes reach it through
 * PindaoListEvent and cacheAndUpload. The database handle and prefs are shared with the callbacks
 * in this package, and both are reopened on pin_dao_refresh.
 */
package com.eltevio.dgc.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.adapter.SectionChannelAdapter;
import com.eltevio.dgc.entity.CloudPinDaoInfo;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.event.DynamicInfoEvent;
import com.eltevio.dgc.entity.event.PindaoListEvent;
import com.eltevio.dgc.entity.event.SkinEvent;
import com.eltevio.dgc.util.DbProvider;
import com.eltevio.dgc.util.DrawableUtil;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.db.DbManager;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.client.HttpRequest;
import com.ixmerel.tools.util.DebugLog;
import com.ixmerel.tools.widget.listview.XListView;

import de.greenrobot.event.EventBus;
import selnotia.imgtop.R;

import java.util.List;

public class SectionFragment extends BaseFragment {

    private XListView listView;

    private LinearLayout rootView;

    /**
     * Package-private because SectionScrollListener resets its scroll positions.
     */
    SectionChannelAdapter adapter;

    /**
     * Kept so a SkinEvent can restyle the footer button.
     */
    View footerButton;

    /**
     * Opened by initDatabase for the current udid. NativePindaoCallback writes through it, so it
     * must be set before any request reply is handled.
     */
    DbManager database;

    /**
     * Preferences file named after the udid. It holds ver, which is sent to the server, and temp,
     * the last JSON snapshot written by syncPindaoList.
     */
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_section, container, false);
        // The database must be open before the list and onViewCreated use it, since loadPindaoData
        // reads from it.
        initDatabase();
        initListView();

        return rootView;
    }

    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.section_list_view);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setEnableScroll(false);
        // The footer is inflated without a parent and added before setAdapter, which ListView
        // requires on older platform versions.
        final View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_section_footer, null);
        footerButton = footerView.findViewById(R.id.section_channel_footer_btn);
        footerButton.setBackgroundDrawable(DrawableUtil.getDrawable("oc_common_btn_selector"));
        this.listView.addFooterView(footerView);
        adapter = new SectionChannelAdapter(this, getActivity(), footerButton);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new SectionScrollListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadPindaoData();
    }
    private void initDatabase() {
        this.database = DbProvider.getUserDb(getHostContext(), AppPrefs.getInstance().getUdid());
    }

    /**
     * Opens prefs for the current udid first, because the table check and the branch below both
     * use it. If the PindaoInfo table is missing, ver is reset to 0 and temp is cleared, so the
     * branch calls fetchUserList with ver 0.
     */
    private void loadPindaoData() {
        // The head center is shown whenever any life-open value is stored, whatever that value is.
        adapter.setHeadCenterVisible(AppPrefs.getInstance().getIsOpenLife()!=null);
        fetchInitData();
        prefs = getActivity().getSharedPreferences(AppPrefs.getInstance().getUdid(), Context.MODE_PRIVATE);
        try {
            DebugLog.debug("--------表："+ "-------" + this.database.tableExists(PindaoInfo.class));
            if (!this.database.tableExists(PindaoInfo.class)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("ver", 0);
                editor.putString("temp", null);
                editor.commit();
            }
            // The stored rows go straight to the adapter. On DbException the adapter keeps its
            // previous list.
            adapter.setPindaoList(this.database.findAll(PindaoInfo.class));
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Example: a fresh install has no temp, so fetchUserList runs. After a local edit, temp
        // holds JSON, so the snapshot upload is sent before the follow-list request.
        if (prefs.getString("temp", null) == null) {
            fetchUserList();
        } else {
            saveFollowList();
            fetchFollowList();
        }
    }

    private void fetchInitData() {
        ApacheHttpRequest request = new ApacheHttpRequest();
        RequestParams params = new RequestParams();
        params.addParams("s_ibg_kind", getString(R.string.ibg_kind));
        String urlStr = ImageUrls.getUrl(getHostContext(), R.string.pindao_init_tj_url);
        request.send(HttpRequest.HttpMethod.POST, urlStr, params, new NativePindaoCallback(this));
    }

    private void fetchUserList() {
        ApacheHttpRequest request = new ApacheHttpRequest();
        RequestParams params = new RequestParams();
        String udid = AppPrefs.getInstance().getUdid();
        DebugLog.debug("request ver:"+prefs.getInt("ver", 0));
        // Sends the stored ver, which is 0 when none was saved. CloudPinDaoSyncCallback handles
        // the reply.
        params.addParams("uid", udid, "ver", prefs.getInt("ver", 0));
        String urlStr = ImageUrls.getUrl(getHostContext(), R.string.pindao_get_user_list_url);
        request.send(HttpRequest.HttpMethod.POST, urlStr, params, new CloudPinDaoSyncCallback(this));
    }

    final void fetchFollowList() {
        ApacheHttpRequest request = new ApacheHttpRequest();
        RequestParams params = new RequestParams();
        params.addParams("uid", AppPrefs.getInstance().getUdid());
        String urlStr = ImageUrls.getUrl(this.getHostContext(), R.string.pindao_news_user_pindaolist2_url);
        request.send(HttpRequest.HttpMethod.POST, urlStr, params, new SectionNewsCallback(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(PindaoListEvent event) {
        // pin_dao_refresh reopens the database and prefs for the possibly changed udid, which is
        // how logout switches to the temporary udid's data. pin_dao_upload shows the new list at
        // once, then caches and persists it.
        if (event.action.equals("pin_dao_refresh")) {
            DebugLog.debug("-refresh pindao" + event.action);
            this.initDatabase();
            this.loadPindaoData();
        } else if (event.action.equals("pin_dao_upload")) {
            DebugLog.debug(event.getList().size() + "upload");
            this.adapter.setPindaoList(event.getList());
            this.syncPindaoList(event.getList());
        }
    }

    /**
     * Reapplies the skinned footer drawable and redraws the rows. Each step checks for null
     * because the event can arrive before the views exist.
     */
    public void onEventMainThread(SkinEvent event) {
        if (this.footerButton != null) {
            this.footerButton.setBackgroundDrawable(DrawableUtil.getDrawable("oc_common_btn_selector"));
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes only the named columns of item to the database, leaving the other columns as stored.
     */
    public void updateDb(PindaoInfo item) {
        try {
            DebugLog.debug("update db--:----");
            this.database.update(item,"kind","img_id","desc","user_num","post_num","cur_post_num","title","can_post");
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Re-reads every stored channel and passes it through syncPindaoList, which rebuilds the temp
     * snapshot from the table.
     */
    public void cacheAndUpload() {
        try {
            DebugLog.debug("频道信息更新成功 缓存到sp,随时上传");
            this.syncPindaoList(this.database.findAll(PindaoInfo.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveItem(PindaoInfo item) {
        try {
            this.database.save(item);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Normalizes kinds in place with the same rule as NativePindaoCallback, so the caller's
     * objects change. It then stores the JSON with the udid under temp and replaces the PindaoInfo
     * table. A null list clears the table instead.
     */
    private void syncPindaoList(List<PindaoInfo> list) {
        CloudPinDaoInfo cloudInfo = new CloudPinDaoInfo();
        cloudInfo.setIbg_udid(AppPrefs.getInstance().getUdid());
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).getKind() != null && !list.get(i).getKind().equals("huashuo_pd")) {
                list.get(i).setTitle(list.get(i).getKind());
                list.get(i).setKind("huashuo_pd");
            }
        }
        cloudInfo.setList(list);
        String jsonString = new Gson().toJson(cloudInfo);
        // prefs stays null until loadPindaoData has run; in that case only the database is
        // written.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("temp", jsonString);
            // ver is rewritten with its own value, so only temp actually changes.
            editor.putInt("ver", prefs.getInt("ver", 0));
            editor.commit();
            DebugLog.debug("增删 本地缓存存储" + jsonString);
        }
        try {
            if (list != null) {
                DebugLog.debug("--------------------" + list.size());
                this.database.deleteAll(PindaoInfo.class);
                this.database.saveAll(list);
            } else {
                this.database.clearTable(PindaoInfo.class);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads the temp snapshot as the list parameter for the current udid. With no prefs or no
     * snapshot, nothing is sent.
     */
    private void saveFollowList() {
        if (prefs == null || prefs.getString("temp", null) == null) {
            DebugLog.info("-30s null save follow list:--");
            return;
        }
        String udid = AppPrefs.getInstance().getUdid();
        String list = prefs.getString("temp", null);

        ApacheHttpRequest request = new ApacheHttpRequest();
        RequestParams params = new RequestParams();
        params.addParams("uid", udid, "list", list);
        String urlStr = ImageUrls.getUrl(getHostContext(), R.string.pindao_save_user_pindaolist_url);
        request.send(HttpRequest.HttpMethod.POST, urlStr, params, new FollowListSaveCallback(this));
    }

    /**
     * Remind views update on every event. The upload and the follow-list refetch run only while
     * the fragment is attached and marked visible to the user.
     */
    public void onEventMainThread(DynamicInfoEvent evInfo){
        DebugLog.info("--SectionFragment 接收广播消息--");
        if (adapter != null){
            adapter.updateRemindViews();
        }
        if (isAdded() && getUserVisibleHint()){
            saveFollowList();
            fetchFollowList();
        }
    }
}
