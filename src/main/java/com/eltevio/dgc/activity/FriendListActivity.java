/*
 * Shows a three-page chat screen: page 0 lists conversation messages, page 1 lists friends grouped
 * under the three titles, and page 2 lists nearby users. Three tab labels are kept in step with a
 * ViewPager. initViews reads the stored login, sends the message and friend-group POST requests,
 * and only then builds the tabs; the userId and sessionId fields that isLoggedIn fills are sent
 * with every request. Selecting page 1 refetches the friend groups each time, while nearby users
 * are fetched only on the first visit to page 2. onResume registers a receiver for friend-request
 * broadcasts and starts the friend service, and onPause unregisters the receiver and stops the
 * service.
 */
package com.eltevio.dgc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.GroupFriendAdapter;
import com.eltevio.dgc.adapter.NearUserAdapter;
import com.eltevio.dgc.adapter.PageAdapter;
import com.eltevio.dgc.adapter.UserListAdapter;
import com.eltevio.dgc.entity.ChartUser;
import com.eltevio.dgc.entity.FriendInfo;
import com.eltevio.dgc.entity.GroupFriend;
import com.eltevio.dgc.entity.NearUser;
import com.eltevio.dgc.service.FriendService;
import com.eltevio.dgc.util.DrawableUtil;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.widget.FriendListView;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.client.HttpRequest.HttpMethod;
import com.ixmerel.tools.widget.listview.XListView;

import java.util.ArrayList;
import java.util.List;

import selnotia.imgtop.R;

public class FriendListActivity extends BaseFragmentActivity implements View.OnClickListener {
    XListView chartListView;
    RelativeLayout chartLoadingLayout;
    UserListAdapter chartAdapter;
    /**
     * Replaced by a new empty list on each loadGroupFriends call, then split into groupFriends by
     * groupFriendsBy.
     */
    List<FriendInfo> friendInfos;
    FriendListView friendListView;
    GroupFriendAdapter groupAdapter;
    XListView nearListView;
    NearUserAdapter nearAdapter;
    RelativeLayout nearLoadingLayout;
    /**
     * Replaced by a new empty list on each loadNearbyUsers call.
     */
    List<NearUser> nearUsers;
    private ViewPager viewPager;// 页卡内容
    private List<View> pageViews;// Tab页面列表
    private ImageView lineIv1, lineIv2, lineIv3;
    /**
     * Shared client created in initViews. Only loadFriendRequests uses it, so that method must not
     * run before initViews; the other loaders create their own client per request.
     */
    private ApacheHttpRequest httpClient;
    /**
     * Replaced by each registerMessageReceiver call from onResume. onPause unregisters whatever
     * instance this field holds, so registration and unregistration must stay paired one to one.
     */
    public MessageReceiver messageReceiver;
    /**
     * 标题
     */
    private OCTitleLayout titleLayout;
    /**
     * 第一个Tab
     */
    private TextView tab1Text;
    /**
     * 第二个Tab
     */
    private TextView tab2Text;
    /**
     * 第三个Tab
     */
    private TextView tab3Text;

    /**
     * The array position of each title is both the group index sent in loadGroupFriends and the
     * value matched against FriendInfo.getGroup in groupFriendsBy. Reordering the titles changes
     * which endpoint feeds which group.
     */
    private String[] titles = new String[] {"朋友", "网友", "陌生人"};
    List<GroupFriend> groupFriends;
    LinearLayout friendRequestLayout;

    TextView friendListSize;

    /**
     * Reset to a new empty list by each loadMessages call.
     */
    List<ChartUser> chartUsers;

    /**
     * Page number for the message list. loadMessages sends begin = pageIndex * pageSize, so page 0
     * starts at 0 and page 1 at 20.
     */
    int pageIndex = 0;
    int pageSize = 20;

    /**
     * Same paging scheme for nearby users: nearPageIndex 3 with size 20 sends begin 60 and plen
     * 20.
     */
    int nearPageIndex = 0;
    int nearPageSize = 20;

    /**
     * 当前页卡编号
     */
    private int currentPage = 1;

    /**
     * Filled by isLoggedIn from preferences. userId holds the udid and is sent as both uid and
     * s_udid.
     */
    private String userId = null;
    private String sessionId = null;
    private String userName = null;
    /**
     * Points at the most recent activity; set at the start of initViews.
     */
    public static FriendListActivity instance;
    private boolean loaded = true;
    /**
     * True until page 2 is first selected. onPageSelected then flips it, so nearby users are
     * requested only once per activity.
     */
    private boolean nearNotLoaded = true;// 附近的人数据是否尚未加载

    /**
     * Reloads user name, udid and session id into fields on every call. A null or empty user name
     * counts as logged out: the method opens UserLoginActivity, finishes this activity and returns
     * false.
     */
    public boolean isLoggedIn() {
        userName = AppPrefs.getInstance().getUserName();
        userId = AppPrefs.getInstance().getUdid();
        sessionId = AppPrefs.getInstance().getSid();
        Log.e("FriendListActivity", "uid:" + userId + "   username：" + userName);
        if (userName == null || userName.length() <= 0) {
            Intent intent = new Intent();
            intent.setClass(FriendListActivity.this, selnotia.basic.UserLoginActivity.class);
            startActivity(intent);
            finish();
            return false;
        }
        return true;
    }

    /**
     * Field used as the loop counter in loadGroupFriends; after the loop it stays at
     * titles.length, which is 3.
     */
    int groupIndex = 0;
    Handler handler = new FriendListHandler(this);

    @Override
    protected void initData() {
    }


    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_chart);
    }

    @Override
    protected void initViews() {
        instance = this;
        // Created before any loader runs so that loadFriendRequests, triggered later by
        // broadcasts, has a client.
        httpClient = new ApacheHttpRequest();
        // Must run before the loaders, because loadMessages and loadGroupFriends read the userId
        // and sessionId fields it sets.
        isLoggedIn();
        titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
        titleLayout.setTitleText("聊天");
        titleLayout.setRightBtnDrawable(R.drawable.add_btn);
        titleLayout.getRightBtn()
                .setHeight(
                        19);
        titleLayout.getRightBtn()
                .setWidth(
                        22);
        titleLayout.getRightBtn().setOnClickListener(new FriendListAddButtonListener(this));
        // loadGroupFriends runs before initTabs because initTabs hands the groupFriends list it
        // builds to GroupFriendAdapter; without it the adapter would receive null.
        loadMessages();
        loadGroupFriends();
        initTabs();
    }

    /**
     * Opens AddFriendActivity; the view argument is not used.
     */
    public void addFriendOnClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this, AddFriendActivity.class);
        startActivity(intent);
    }


    /**
     * 加载好友列表
     */
    private void loadGroupFriends() {
        // Sends one POST per title, each asking for up to 100 entries from offset 0.
        friendInfos = new ArrayList<FriendInfo>();
        for (groupIndex = 0; groupIndex < titles.length; groupIndex++) {
            RequestParams params = new RequestParams();
            params.addParams("uid", this.userId, "begin", 0, "len", 100, "s_id", this.sessionId, "s_udid", this.userId);
            // Index 0 uses the good-friends URL and FriendGroupCallback. Indexes 1 and 2 both go
            // through requestNetFriendGroup and differ only in URL and index.
            if (groupIndex == 0) {
                String url = ImageUrls.getUrl(this, R.string.sns_good_friends);
                requestFriendGroup(groupIndex, url, params);
            } else if (groupIndex == 1) {
                String url = ImageUrls.getUrl(this, R.string.sns_net_friends);
                requestNetFriendGroup(groupIndex, url, params);
            } else {
                String url = ImageUrls.getUrl(this, R.string.sns_unkown_friends);
                requestNetFriendGroup(groupIndex, url, params);
            }
        }
        // Runs right after the requests are handed to send, so it groups whatever friendInfos
        // holds at that moment. It still creates one GroupFriend per title even when that group is
        // empty.
        groupFriendsBy(friendInfos);
    }


    /**
     * 通过url加载好友信息
     */
    public void requestFriendGroup(final int index, final String url, RequestParams params) {
        // Each call builds its own client. The callback receives the activity and the group index
        // so the response can be tied to its group.
        ApacheHttpRequest httpClient = new ApacheHttpRequest();
        httpClient.send(HttpMethod.POST, url, params, new FriendGroupCallback(this, index));

    }


    public void requestNetFriendGroup(final int index, String url, RequestParams params) {
        // Same as requestFriendGroup, but answers go to NetFriendGroupCallback, which is shared by
        // the net-friend and stranger groups.
        ApacheHttpRequest httpClient = new ApacheHttpRequest();
        httpClient.send(HttpMethod.POST, url, params, new NetFriendGroupCallback(this, index));
    }


    final void loadMessages() {
        // Resets chartUsers, then posts one page of messages. With pageIndex 1 it sends begin 20
        // and plen 20.
        chartUsers = new ArrayList<ChartUser>();
        String url = ImageUrls.getUrl(this, R.string.sns_user_msgs);
        ApacheHttpRequest httpClient = new ApacheHttpRequest();
        RequestParams params = new RequestParams();
        params.addParams("uid", this.userId, "s_id", this.sessionId, "s_udid", this.userId, "begin", pageIndex * pageSize,
                "plen", pageSize);
        httpClient.send(HttpMethod.POST, url, params, new ChartMessagesCallback(this));
    }

    /**
     * Builds one GroupFriend per title, in title order, and fills each with the entries whose
     * group equals that title's index. For group values [0, 2, 2, 5] the first group gets one
     * entry, the second none and the third two; the entry with 5 lands in no group.
     */
    final void groupFriendsBy(List<FriendInfo> friendInfos) {
        groupFriends = new ArrayList<GroupFriend>();
        for (int index = 0; index < titles.length; index++) {
            List<FriendInfo> realFriends = new ArrayList<FriendInfo>();
            GroupFriend groupFriend = new GroupFriend(titles[index], realFriends);
            for (FriendInfo friendInfo : friendInfos) {
                if (friendInfo.getGroup() == index) {
                    realFriends.add(friendInfo);
                }
            }
            groupFriends.add(groupFriend);
        }
    }

    // 附近的人
    final void loadNearbyUsers() {
        // Resets nearUsers, then posts the position stored in preferences together with the paging
        // window and the app kind string.
        nearUsers = new ArrayList<NearUser>();
        String url = ImageUrls.getUrl(this, R.string.nearby_users);
        String longitude = AppPrefs.getInstance().getLongitude();// 经度
        String latitude = AppPrefs.getInstance().getLatitude();// 纬度
        String address = AppPrefs.getInstance().getAddress();// 具体位置
        ApacheHttpRequest httpClient = new ApacheHttpRequest();
        RequestParams params = new RequestParams();
        // Longitude, latitude and address are sent exactly as the string values stored in
        // preferences.
        params.addParams("uid", this.userId, "s_id", this.sessionId, "s_udid", this.userId, "gps_lng", longitude, "gps_lat",
                latitude, "loc_addr", address, "begin", nearPageIndex * nearPageSize, "plen", nearPageSize, "app_kind",
                getString(R.string.ibg_kind));
        httpClient.send(HttpMethod.POST, url, params, new NearbyUsersCallback(this));
    }

    /**
     * 初始化tab
     */
    private void initTabs() {
        // The friend-request row starts hidden and the friend count label starts empty.
        friendRequestLayout = (LinearLayout) findViewById(R.id.friend_request_list);// 朋友请求列表
        friendRequestLayout.setVisibility(View.GONE);
        friendRequestLayout.setOnClickListener(new FriendRequestLayoutClickListener(this));

        friendListSize = (TextView) findViewById(R.id.friend_list_size);
        friendListSize.setText("");

        tab1Text = (TextView) findViewById(R.id.chart_tab1);
        lineIv1 = (ImageView) findViewById(R.id.chart_iv1);
        lineIv1.setVisibility(View.VISIBLE);
        lineIv1.setBackgroundDrawable(DrawableUtil.getDrawable("oc_at_me_top_nav_line_color"));
        tab1Text.setOnClickListener(this);
        tab2Text = (TextView) findViewById(R.id.chart_tab2);
        lineIv2 = (ImageView) findViewById(R.id.chart_iv2);
        lineIv2.setVisibility(View.INVISIBLE);
        lineIv2.setBackgroundDrawable(DrawableUtil.getDrawable("oc_at_me_top_nav_line_color"));
        tab2Text.setOnClickListener(this);
        tab3Text = (TextView) findViewById(R.id.chart_tab3);
        lineIv3 = (ImageView) findViewById(R.id.chart_iv3);
        lineIv3.setVisibility(View.INVISIBLE);
        lineIv3.setBackgroundDrawable(DrawableUtil.getDrawable("oc_at_me_top_nav_line_color"));
        tab3Text.setOnClickListener(this);
        // 设置tab文字颜色
        tab1Text.setTextColor(this.getResources().getColor(R.color.oc_at_me_top_nav_font_color_));
        tab1Text.setTextColor(DrawableUtil.getColor("oc_at_me_top_nav_font_color_"));

        tab2Text.setTextColor(this.getResources().getColor(R.color.oc_at_me_top_nav_font_color));
        tab2Text.setTextColor(DrawableUtil.getColor("oc_at_me_top_nav_font_color"));

        tab3Text.setTextColor(this.getResources().getColor(R.color.oc_at_me_top_nav_font_color));
        tab3Text.setTextColor(DrawableUtil.getColor("oc_at_me_top_nav_font_color"));

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageViews = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(FriendListActivity.this);
        // The chat page and the nearby page inflate the same layout, so each has its own
        // tab3_listView and loading_data. Lookups must go through that page's view, not through
        // the activity.
        View chartView = inflater.inflate(R.layout.chart_tab3, null);
        chartLoadingLayout = (RelativeLayout) chartView.findViewById(R.id.loading_data);
        chartLoadingLayout.setVisibility(View.VISIBLE);
        View friendView = inflater.inflate(R.layout.chart_tab2, null);
        View nearView = inflater.inflate(R.layout.chart_tab3, null);
        nearLoadingLayout = (RelativeLayout) nearView.findViewById(R.id.loading_data);
        nearLoadingLayout.setVisibility(View.VISIBLE);
        // The order of these adds fixes the page indexes 0, 1 and 2 that onClick and
        // onPageSelected depend on.
        pageViews.add(chartView);
        pageViews.add(friendView);
        pageViews.add(nearView);
        viewPager.setAdapter(new PageAdapter(pageViews));
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(0);
        // chart页面
        chartListView = (XListView) chartView.findViewById(R.id.tab3_listView); // 聊天界面
        chartListView.setOnItemClickListener(new ChartItemClickListener(this));
        // Pull-up loading is turned off; ChartListViewListener receives the list's pull events.
        chartListView.setPullLoadEnable(false);
        chartListView.setXListViewListener(new ChartListViewListener(this));

        // 好友页面
        friendListView = (FriendListView) friendView.findViewById(R.id.tab2_listView);
        // The adapter receives the groupFriends list that loadGroupFriends built during initViews.
        groupAdapter = new GroupFriendAdapter(FriendListActivity.this, groupFriends);
        friendListView.setAdapter(groupAdapter);
        friendListView.setGroupIndicator(null);
        friendListView.setDivider(null);
        friendListView.setFocusable(true);

        // 附近的人页面
        nearListView = (XListView) nearView.findViewById(R.id.tab3_listView);// 附近的人
        nearListView.setOnItemClickListener(new NearUserItemClickListener(this));
        // Pull-up loading is turned off here too; NearUserListViewListener receives the list's
        // pull events.
        nearListView.setPullLoadEnable(false);
        nearListView.setXListViewListener(new NearUserListViewListener(this));
    }

    public void loadFriendRequests() {
        // Requests up to 20 pending friend requests from offset 0, using the shared httpClient
        // field.
        String urlFR = ImageUrls.getUrl(this, R.string.get_mkf_reqs);
        RequestParams params = new RequestParams();
        params.addParams("uid", this.userId, "s_id", this.sessionId, "s_udid", this.userId, "begin", 0, "len", 20);
        httpClient.send(HttpMethod.POST, urlFR, params, new FriendRequestsCallback(this));
    }

    // 标题点击处理，切换页面
    @Override
    public void onClick(View v) {
        // Only moves the pager. Tab colours and underline bars are then updated by
        // PageChangeListener.onPageSelected.
        switch (v.getId()) {
            case R.id.chart_tab1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.chart_tab2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.chart_tab3:
                viewPager.setCurrentItem(2);
                break;
        }
    }



    @Override
    protected void onDestroy() {
    	 // Stops the friend service, addressed by its action string, if it is still running when
    	 // the activity is destroyed.
    	 if(FriendService.isServiceRunning(getActivityContext(), "com.eltevio.dgc.service.FriendService"))
         {
             stopService(new Intent("com.friend.service"));
             Log.e("FriendListActivity-TAG", "关闭服务");
         }
        finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver that onResume registered, so broadcasts are only handled while
        // the activity is in the foreground.
        this.unregisterReceiver(this.messageReceiver);
        com.ixmerel.tools.util.DebugLog.debug("关闭服务:"+FriendService.isServiceRunning(getActivityContext(), "com.eltevio.dgc.service.FriendService"));
        // The service is stopped on every pause, so it runs only while this screen is visible.
        if (FriendService.isServiceRunning(getActivityContext(), "com.eltevio.dgc.service.FriendService")) {
            stopService(new Intent("com.friend.service"));
            Log.e("FriendListActivity-TAG", "关闭服务");
        }
    }

    /**
     * 注册信息接收广播
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Registers a fresh receiver on each resume, matching the unregister in onPause.
        registerMessageReceiver();
        com.ixmerel.tools.util.DebugLog.debug("启动服务:"+FriendService.isServiceRunning(this, "com.eltevio.dgc.service.FriendService"));
        // Starts the service only if it is not running. Any exception from startService is logged
        // and the resume continues.
        if (!FriendService.isServiceRunning(this, "com.eltevio.dgc.service.FriendService")) {
            try {
                startService(new Intent("com.friend.service"));
                Log.e("FriendListActivity-TAG", "服务启动成功");
            } catch (Exception e) {
            	com.ixmerel.tools.util.DebugLog.error(e.getMessage(),e);
            }
        }
    }

    /**
     * 注册广播接收器
     */
    public void registerMessageReceiver() {
        // Listens only for the friend-request action; each matching broadcast triggers
        // loadFriendRequests.
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.mkf.reqs");

        registerReceiver(messageReceiver, filter);
    }

    /**
     * 广播接收器接收数据
     *
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction is compared against the same action string registered in the filter.
            if (intent.getAction().equals("com.mkf.reqs")) {
                // 请求朋友信息
                loadFriendRequests();
            }
        }
    }

    /**
     * 添加监听，进行Tab和页卡同步变换
     *
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Each case gives the selected tab the underscore colour and shows only its underline
            // bar. Pages 1 and 2 also start their data loads.
            switch (position) {
                case 0:
                    tab1Text.setTextColor(FriendListActivity.this.getResources().getColor(R.color.oc_at_me_top_nav_font_color_));
                    tab1Text.setTextColor(DrawableUtil.getColor("oc_at_me_top_nav_font_color_"));

                    tab2Text.setTextColor(FriendListActivity.this.getResources().getColor(R.color.oc_at_me_top_nav_font_color));
                    tab2Text.setTextColor(DrawableUtil.getColor("oc_at_me_top_nav_font_color"));

                    tab3Text.setTextColor(FriendListActivity.this.getResources().getColor(R.color.oc_at_me_top_nav_font_color));
                    tab3Text.setTextColor(DrawableUtil.getColor("oc_at_me_top_nav_font_color"));

                    lineIv1.setVisibility(View.VISIBLE);
                    lineIv2.setVisibility(View.INVISIBLE);
                    lineIv3.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    // Friend groups are rebuilt on every visit to page 1, which replaces
                    // groupFriends with a new list each time.
                    loadGroupFriends();
                    tab1Text.setTextColor(FriendListActivity.this.getResources().getColor(R.color.oc_at_me_top_nav_font_color));
                    tab1Text.setTextColor(DrawableUtil.getColor("oc_at_me_top_nav_font_color"));

                    tab2Text.setTextColor(FriendListActivity.this.getResources().getColor(R.color.oc_at_me_top_nav_font_color_));
                    tab2Text.setTextColor(DrawableUtil.getColor("oc_at_me_top_nav_font_color_"));

                    tab3Text.setTextColor(FriendListActivity.this.getResources().getColor(R.color.oc_at_me_top_nav_font_color));
                    tab3Text.setTextColor(DrawableUtil.getColor("oc_at_me_top_nav_font_color"));

                    lineIv1.setVisibility(View.INVISIBLE);
                    lineIv2.setVisibility(View.VISIBLE);
                    lineIv3.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    // Nearby users load only on the first visit; later visits keep the earlier
                    // list.
                    if (nearNotLoaded) {
                        loadNearbyUsers();
                        nearNotLoaded = !nearNotLoaded;
                    }
                    tab1Text.setTextColor(FriendListActivity.this.getResources().getColor(R.color.oc_at_me_top_nav_font_color));
                    tab1Text.setTextColor(DrawableUtil.getColor("oc_at_me_top_nav_font_color"));

                    tab2Text.setTextColor(FriendListActivity.this.getResources().getColor(R.color.oc_at_me_top_nav_font_color));
                    tab2Text.setTextColor(DrawableUtil.getColor("oc_at_me_top_nav_font_color"));

                    tab3Text.setTextColor(FriendListActivity.this.getResources().getColor(R.color.oc_at_me_top_nav_font_color_));
                    tab3Text.setTextColor(DrawableUtil.getColor("oc_at_me_top_nav_font_color_"));

                    lineIv1.setVisibility(View.INVISIBLE);
                    lineIv2.setVisibility(View.INVISIBLE);
                    lineIv3.setVisibility(View.VISIBLE);
                    break;

            }
            // Records the last selected position. It starts at 1 and changes only here.
            currentPage = position;
        }
    }

}
