/*
 * Paged list of channels in one of two modes: mode 1 when the fragment has arguments (the
 * new-channels URL), mode 2 when it has none (the nearby URL). Each request sends the stored user,
 * GPS position and address, a 30-day window and an offset of page * pageSize, and
 * PindaoListCallback puts the reply into the adapter. The static pinDaoList is first read from the
 * host activity's intent and is shared with the search listener. It is reloaded from the user
 * database whenever an activity started with request code 0 returns.
 */
package com.eltevio.dgc.fragment.channel;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.adapter.ChannelAdapter;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.event.PindaoListEvent;
import com.eltevio.dgc.util.DbProvider;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.widget.custom.LoadingDialog;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.db.DbManager;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.client.HttpRequest;
import com.ixmerel.tools.util.DebugLog;
import com.ixmerel.tools.widget.listview.XListView;

import de.greenrobot.event.EventBus;

import selnotia.imgtop.R;

import java.util.List;

/**
 * 频道列表
 */
public class PindaoListFragment extends BaseFragment implements XListView.XListViewListener{
  private LinearLayout rootView;
  XListView listView;
  ChannelAdapter adapter;
  /**
   * Static so that PindaoSearchClickListener can pass it to the search screen; cleared in
   * onDestroy.
   */
  static List<PindaoInfo> pinDaoList;
  private DbManager dbHelper;
  LoadingDialog loadingDialog;
  int fromMode;//1 : new ; 2 : nearby
  /**
   * Set by onRefresh so that PindaoListCallback replaces the adapter items instead of appending;
   * false for the first load and for load-more.
   */
  boolean refreshing = false;
  private final int pageSize = 10;
  int page = 0;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if(getArguments() != null){
      fromMode = 1;
    }else{
      fromMode = 2;
    }
    EventBus.getDefault().register(this);
    // Must run before onCreateView, because the adapter is built with dbHelper.
    initDb();
  }
  private void initDb() {
    dbHelper = DbProvider.getUserDb(getHostContext(),AppPrefs.getInstance().getUdid());
  }
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = (LinearLayout) inflater.inflate(R.layout.posts_collection, container, false);
    initListView();
    return rootView;
  }
  private void initListView() {
    listView = (XListView) rootView.findViewById(R.id.posts_collection_lv);
    listView.setPullLoadEnable(false);
    pinDaoList = (List<PindaoInfo>) getActivity().getIntent().getSerializableExtra("pin_dao_list");
    adapter = new ChannelAdapter(getHostContext(),fromMode,dbHelper,pinDaoList);
    listView.setAdapter(adapter);
    listView.setXListViewListener(this);
    listView.setOnItemClickListener(new PindaoItemClickListener(this));
    loadingDialog = new LoadingDialog(getActivity());
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initListeners();
  }
  private void initListeners() {
    ((OCTitleLayout)getActivity().findViewById(R.id.custom_title_layout)).setOnClickListener(new PindaoSearchClickListener(this));
    if(fromMode==1){
      // Only mode 1 shows the loading dialog, and PindaoListCallback.onFinish hides it again only
      // in that mode.
      loadingDialog.showLoading("正在加载...");
    }
    loadPindaoList();
  }
  private void loadPindaoList(){
    int uriId;
    if(getArguments() != null){
      uriId = R.string.bbs_kinds_new2_url;
    }else{
      uriId = R.string.bbs_kinds_nearby2_url;
    }
    ApacheHttpRequest apiRequest = new ApacheHttpRequest();
    RequestParams apiParams = new RequestParams();
    String uid = AppPrefs.getInstance().getUdid();
    // Example: page 2 with pageSize 10 asks for begin 20 and plen 10, that is items 20 to 29.
    apiParams.addParams("app_kind", getHostContext().getString(R.string.ibg_kind), "uid", uid, "gps_lng",
            AppPrefs.getInstance().getLongitude(), "gps_lat", AppPrefs.getInstance().getLatitude(),
            "addr", AppPrefs.getInstance().getAddress(), "day", 30,"begin",page*pageSize, "plen",pageSize);
    String apiUrl = ImageUrls.getUrl(getHostContext(), uriId);
    apiRequest.send(HttpRequest.HttpMethod.POST, apiUrl, apiParams, new PindaoListCallback(this));
  }

  @Override
  public void onRefresh() {
    page = 0;
    refreshing = true;
    loadPindaoList();
  }

  @Override
  public void onLoadMore() {
    // page is advanced before the request is sent.
    page++;
    loadPindaoList();
  }

  @Override
  public void onPause() {
    if (1==fromMode){
      // In mode 1, each pause broadcasts the current shared list with the action "pin_dao_upload".
      EventBus.getDefault().post(new PindaoListEvent("pin_dao_upload",pinDaoList));
    }
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // Clears the static list so that it does not outlive the fragment.
    pinDaoList = null;
  }
  public void refreshAdapter(){
    if (adapter != null){
      adapter.setFollowed(pinDaoList);
    }
  }

  public void onEventMainThread(PindaoListEvent event) {
    // Only logs; no other action is handled.
    if (event.action.equals("pin_dao_refresh_succeed")){
      DebugLog.log("-refresh pindao - succeed"+event.action);
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The item and search listeners both start their activities with request code 0. A database
    // error leaves pindaoInfoList null and keeps the current list.
    if (requestCode == 0){   //从本地数据库重新加载频道列表
      List<PindaoInfo> pindaoInfoList = null;
      try {
        pindaoInfoList = dbHelper.findAll(PindaoInfo.class);
      } catch (DbException e) {
        e.printStackTrace();
      }
      if (pindaoInfoList != null){
        pinDaoList = pindaoInfoList;
        refreshAdapter();
      }
    }
  }
}
