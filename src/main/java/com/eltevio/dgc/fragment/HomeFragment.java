/*
 * Builds the channel screen: a ViewPager of post-list fragments with a scrolling tab strip, where
 * each tab's flag picks the fragment type. onCreate opens the local database and registers for
 * skin events. onCreateView shows the stored ScrollTabsEntity rows, or five built-in tabs when
 * none are stored, and then requests the channel navigation from the server. syncTabs merges a
 * server list of NaviEntity into the stored rows and rebuilds the pager when anything changed. The
 * arrow beside the tabs and a popup grid (showPopup / dismissPopup) work on gridTabs, a copy of
 * the current tabs, and MainActivity is told each time that popup opens or closes.
 */
package com.eltevio.dgc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.adapter.ChannelGridAdapter;
import com.eltevio.dgc.adapter.HomePagerAdapter;
import com.eltevio.dgc.adapter.HomeTabAdapter;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.entity.NaviEntity;
import com.eltevio.dgc.entity.ScrollTabsEntity;
import com.eltevio.dgc.entity.event.SkinEvent;
import com.eltevio.dgc.fragment.posts.ActPostsFragment;
import com.eltevio.dgc.fragment.posts.HomeHotFragment;
import com.eltevio.dgc.fragment.posts.HotAudiosFragment;
import com.eltevio.dgc.fragment.posts.NewPostsFragment;
import com.eltevio.dgc.fragment.posts.TabPostsFragment;
import com.eltevio.dgc.util.DrawableUtil;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.ixmerel.tools.db.DbManager;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.client.HttpRequest;
import com.ixmerel.tools.util.DebugLog;
import com.ixmerel.tools.widget.ScrollingTabs;
import com.ixmerel.tools.widget.draggridview.DragGridView;

import de.greenrobot.event.EventBus;
import selnotia.imgtop.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 原首页，现在称为频道
 */
public class HomeFragment extends BaseFragment {

    /**
     * Inflated in onCreateView; initViews and setupViewPager both look their views up from it, so
     * it must be set before either runs.
     */
    private LinearLayout rootView;
    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;// ViewPager的适配器
    /**
     * Kept as the same list object: loadTabs clears and refills it, and the reused pager adapter
     * is handed this list again.
     */
    private List<Fragment> fragments = new ArrayList<>();//ViewPager的视图列表
    private ScrollingTabs tabs;//滚动条视图

    /**
     * 显示或隐藏频道弹出窗口层的视图
     */
    private LinearLayout navJtLayout;

    RelativeLayout popHint;// 频道弹出框的提示

    private TextView popHintFinish;// 频道弹出框的完成

    ImageView navJtIcon;

    private PopupWindow popupWindow;// 频道编辑弹出窗口

    /**
     * Current tabs, from the database or the defaults; their order defines the page positions used
     * by selectTab and HomeTabAdapter. Set to null in onDestroy, so selectTab and showPopup must
     * not be called after that.
     */
    List<ScrollTabsEntity> tabEntities;// 标签实体列表

    /**
     * Created in onCreate with the ibg_kind string, version 1 and an upgrade listener bound to
     * this fragment; loadTabs and syncTabs both read and write tabs through it.
     */
    DbManager dbHelper;// 数据库帮助类

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onEventMainThread(SkinEvent); onDestroy unregisters, and the two calls must
        // stay paired.
        EventBus.getDefault().register(this);
        // Must run in onCreate, before onCreateView, because loadTabs reads the tab table through
        // dbHelper.
        dbHelper = DbManager.create(getHostContext(), getHostContext().getString(R.string.ibg_kind), 1, new DbUpgradeListener(this));

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_home, container, false);
        // initViews must come first so that navJtLayout and popHintFinish exist when
        // setupViewPager and skin events use them.
        initViews();
        loadTabs();// 初始化标签对应的Fragment和ViewPager

        // Stored or default tabs are already visible when this request goes out; a server reply
        // that changes the tabs rebuilds them later.
        loadNavigation();// 加载频道导航

        return rootView;
    }

    /**
     * 加载频道流导航
     */
    private void loadNavigation() {
        ApacheHttpRequest httpUtil = new ApacheHttpRequest();
        RequestParams httpParams = new RequestParams();
        // The server filter uses the same ibg_kind string that onCreate passes to the database.
        httpParams.addParams("s_ibg_kind", getString(R.string.ibg_kind));

        String url = ImageUrls.getUrl(getHostContext(), R.string.pindao_navigation_url);
        httpUtil.send(HttpRequest.HttpMethod.POST, url, httpParams, new NavigationCallback(this));
    }

    /**
     * 加载频道流的导航标签
     */
    final void loadTabs() {
        /** 如果数据库中标签列表存在，则显示数据库中保存的，否则，显示默认的标签 */

        try {
            // Called before findAll here and again in syncTabs, so reads also work on a database
            // that has no rows yet.
            dbHelper.ensureTable(ScrollTabsEntity.class);
            tabEntities = dbHelper.findAll(ScrollTabsEntity.class);// 从数据库获取标签数据
        } catch (DbException e) {
            // On a database error tabEntities keeps its old value, which is null on the first
            // load, and the check below then falls back to the defaults.
            DebugLog.error(e.getMessage(), e);
        }

        // The default tabs are only kept in memory, never saved; only syncTabs writes rows to the
        // database.
        if (tabEntities == null || tabEntities.size() <= 0) {// 若数据库没有数据则创建默认的tab列表
            tabEntities = new ArrayList<>();

            // These five flags are exactly the fixed cases in the switch below, and the names are
            // paired with them by index.
            String[] tags = new String[]{"1", "2", "3", "0", "-1"};
            // 默认的频道名称
            String[] channelNames = new String[]{"热点", "最新回复", "语音", "图片", "活动"};
            for (int i = 0; i < tags.length; i++) {
                ScrollTabsEntity tabEntity = new ScrollTabsEntity();
                tabEntity.setFlag(tags[i]);// 设置标签的类标
                tabEntity.setTab_name(channelNames[i]);// 设置频道的名称
                tabEntities.add(tabEntity);// 存入列表
            }
        }

        DebugLog.debug(tabEntities.size() + "-------------tabs------------------");

        // 把Fragment添加到Fragment列表并绑定到ViewPager上
        tabCount = tabEntities.size();// 标签数量
        // 清空老的Fragment列表
        fragments.clear();
        // Each tab gets a new fragment with its tab_name argument. Example: flag "2" gives
        // NewPostsFragment, while flag "57" falls to the default branch and gives
        // PostsCollectionFragment with kind_id "57". A tab whose flag is null gets no fragment.
        for (int index = 0; index < tabCount; index++) {
            Bundle bundle = new Bundle();
            bundle.putString("tab_name", tabEntities.get(index).getTab_name());

            String flag = tabEntities.get(index).getFlag();
            if (flag != null) {
                Fragment fragment;
                switch (flag) {
                    case "1":
                        fragment = new HomeHotFragment();
                        fragment.setArguments(bundle);
                        fragments.add(fragment);
                        break;

                    case "2":
                        fragment = new NewPostsFragment();
                        fragment.setArguments(bundle);
                        fragments.add(fragment);
                        break;

                    case "3":
                        fragment = new HotAudiosFragment();
                        fragment.setArguments(bundle);
                        fragments.add(fragment);
                        break;

                    case "0":
                        fragment = new TabPostsFragment();
                        fragment.setArguments(bundle);
                        fragments.add(fragment);
                        break;

                    case "-1":
                        fragment = new ActPostsFragment();
                        fragment.setArguments(bundle);
                        fragments.add(fragment);
                        break;

                    default:// 其它类标为频道id，PostsCollectionFragment
                        fragment = new PostsCollectionFragment();
                        bundle.putString("kind_id", tabEntities.get(index).getFlag());
                        fragment.setArguments(bundle);
                        fragments.add(fragment);
                        break;
                }
            }

        }
        // Binding happens only after the fragment list is complete, so the adapter never sees a
        // half-built list.
        setupViewPager();// 显示频道的视图
    }

    /**
     * 初始化ViewPager和滚动标签
     */
    private void setupViewPager() {
        tabs = (ScrollingTabs) rootView.findViewById(R.id.scrolling_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The adapter is created once with the child fragment manager and reused, so a reload from
        // syncTabs only swaps its fragment list.
        if (pagerAdapter == null) {  //adapter复用
            pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        }
        pagerAdapter.setFragments(fragments);// ViewPager的适配器，视图列表
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(20);
        // Keeps one page on each side of the current one alive; the rest are released by the
        // adapter.
        viewPager.setOffscreenPageLimit(1);
        tabs.setViewPager(viewPager);// 绑定ScrollingTabs控件与ViewPager

        ((ViewGroup) tabs.getParent()).setVisibility(tabCount <= 1 ? View.GONE : View.VISIBLE);// 如果大于1个则显示滑动导航栏
        tabs.setTabWidth(0);// 标签的宽度
        // Example: with 3 tabs they share the width equally and the arrow stays hidden; with 4
        // tabs they take their own width and the arrow below is shown.
        tabs.setEqualWidth(tabCount <= 3);// 标签是否均分

        if (navJtLayout != null) {// 超过3个标签的时候，才显示tab箭头
            navJtLayout.setVisibility(tabCount > 3 ? View.VISIBLE : View.GONE);
        }

        // 设置标签的适配器
        tabs.setTabAdapter(new HomeTabAdapter(getActivity(), tabEntities));
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        popHint = (RelativeLayout) rootView.findViewById(R.id.pop_win_hint);// 频道弹出框的提示
        popHintFinish = (TextView) rootView.findViewById(R.id.pop_win_hint_finish);// 频道弹出框的完成
        // onEventMainThread sets the same drawable again after a skin change.
        popHintFinish.setBackgroundDrawable(DrawableUtil.getDrawable("oc_hot_top_nav_item_selected"));
        popHintFinish.setOnClickListener(new PopHintFinishClickListener(this));

        navJtLayout = (LinearLayout) rootView.findViewById(R.id.home_nav_jt_ll);
        navJtIcon = (ImageView) rootView.findViewById(R.id.home_nav_jt_iv);
        navJtLayout.setOnClickListener(new PullDownClickListener(this));
    }

    /**
     * Inflates a full-screen popup and tells MainActivity about it before showing it. gridTabs is
     * cleared and refilled from tabEntities on every open, so the grid always starts from the
     * current tab order.
     */
    final void showPopup() {
        View view = LayoutInflater.from(getHostContext()).inflate(R.layout.home_popupwindow_layout, null);
        // A new window is built on each call, and the field then points only to the newest one.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((MainActivity) getActivity()).setHomePopup(true, popupWindow);

        DragGridView dragGridView = (DragGridView) view.findViewById(R.id.dragGridView);
        // Drag response time is set to 500 ms.
        dragGridView.setDragResponseMS(500);

        gridTabs.clear();
        gridTabs.addAll(tabEntities);
        dragGridView.setAdapter(new ChannelGridAdapter(getHostContext(), gridTabs, this, dragGridView));

        popupWindow.showAsDropDown(tabs);// 显示在标签栏下方
    }

    /**
     * Passed by reference to ChannelGridAdapter, so that adapter works on this same list.
     */
    List<ScrollTabsEntity> gridTabs = new ArrayList<>();// GridView的标签

    /**
     * The initial 8 is replaced in loadTabs before setupViewPager reads it.
     */
    private int tabCount = 8;//显示的频道标签数量

    /**
     * False once dismissPopup has cleared the field, even if the window object still exists
     * somewhere else.
     */
    final boolean isPopupShowing() {//弹出框是否被显示
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * 关闭频道编辑弹出窗口，箭头复原
     */
    public void dismissPopup() {
        // With no visible popup nothing happens, so repeated calls are harmless.
        if (isPopupShowing()) {
            navJtIcon.setBackgroundResource(R.drawable.home_tab_pop_jt);// 箭头复原

            popHint.setVisibility(View.GONE);// 隐藏提示
            popupWindow.dismiss();
            // Clearing the reference makes isPopupShowing false until showPopup runs again.
            popupWindow = null;

            ((MainActivity) getActivity()).setHomePopup(false, null);
        }
    }

    /**
     * 选择标签对应的视图
     *
     * @param flag 标签的类标
     */
    public void selectTab(String flag) {
        // The first tab whose flag matches wins; when none matches, the current page stays as it
        // is.
        for (int i = 0; i < tabEntities.size(); i++) {
            if (tabEntities.get(i).getFlag().equals(flag)) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 同步频道的数据
     *
     * @param tabs 服务端返回的频道导航
     */
    void syncTabs(List<NaviEntity> tabs) {
        // Example: the database holds 57 "Old" and 60, and the server sends 57 "New" and 61 "B".
        // Then 57 is renamed and saved, 60 is deleted and 61 is added, so updateUI ends true and
        // loadTabs rebuilds the pager.
        boolean updateUI = false;
        List<NaviEntity> list = tabs;
        // Insertion order keeps new channels in server order. A repeated id keeps its first
        // position but takes the later name.
        LinkedHashMap<String, String> tagNamesMap = new LinkedHashMap<>();
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).getKind_id() == null) {// 没有id的频道做不成标签
                continue;
            }
            String tab_name = list.get(i).getKind();// 频道的名称
            // Empty or missing names get a placeholder, so no tab is left without a label.
            if (tab_name == null || tab_name.equals("")) {
                tab_name = "未知名称";
            }
            tagNamesMap.put(list.get(i).getKind_id(), tab_name);// 频道id到名称的映射
        }

        try {
            dbHelper.ensureTable(ScrollTabsEntity.class);
            List<ScrollTabsEntity> dbTagList = dbHelper.findAll(ScrollTabsEntity.class);
            for (int i = 0; dbTagList != null && i < dbTagList.size(); i++) {
                // Each matched id is removed from the map, so after this loop the map holds only
                // the channels that are new.
                if (tagNamesMap.get(dbTagList.get(i).getFlag()) != null) {
                    ScrollTabsEntity scrollTabsEntity = dbTagList.get(i);
                    if (!tagNamesMap.get(scrollTabsEntity.getFlag()).equals(scrollTabsEntity.getTab_name())) {// 名称变了，更新
                        scrollTabsEntity.setTab_name(tagNamesMap.get(scrollTabsEntity.getFlag()));
                        // 数据库写入失败时也刷新界面
                        updateUI = true;
                        dbHelper.saveOrUpdate(scrollTabsEntity);// 更新数据库的数据
                        tagNamesMap.remove(scrollTabsEntity.getFlag());
                    } else {// 名称未变
                        tagNamesMap.remove(scrollTabsEntity.getFlag());
                    }
                } else {// 服务端已没有该频道，删除
                    updateUI = true;
                    dbHelper.delete(dbTagList.get(i));
                }
            }

            for (Map.Entry<String, String> entry : tagNamesMap.entrySet()) {// 新增的频道
                ScrollTabsEntity tabEntity = new ScrollTabsEntity();
                tabEntity.setFlag(entry.getKey());
                tabEntity.setTab_name(entry.getValue());
                dbHelper.saveOrUpdate(tabEntity);
                updateUI = true;
            }

        } catch (DbException e) {
            // A database error stops the remaining steps; any change already flagged before the
            // error still triggers the reload below.
            e.printStackTrace();
        }
        // The reply can arrive after the fragment has left its activity; loadTabs needs the views
        // and the child fragment manager, so it is skipped then.
        if (updateUI && isAdded()) {
            loadTabs();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射置空mChildFragmentManager
        try {
            // Reflection sets the support Fragment's private mChildFragmentManager to null after
            // detach; any failure, including the field being absent, is only logged.
            Field f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
            f.set(this, null);
        } catch (NoSuchFieldException e) {
            DebugLog.error(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            DebugLog.error(e.getMessage(), e);
        } catch (Throwable e) {
            DebugLog.error(e.getMessage(), e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        tabEntities = null;
    }

    /**
     * 换肤监听，刷新标签的图标
     *
     * @param skinEvent 监听
     */
    public void onEventMainThread(SkinEvent skinEvent) {

        // Both checks cover skin events that arrive before the views exist.
        if (popHintFinish != null) {
            popHintFinish.setBackgroundDrawable(DrawableUtil.getDrawable("oc_hot_top_nav_item_selected"));
        }

        if (tabs != null && viewPager != null) {
            // Selecting the current page again redraws the selected tab with the new skin.
            tabs.onPageSelected(viewPager.getCurrentItem());// 刷新当前选中的标签
        }

    }


}
