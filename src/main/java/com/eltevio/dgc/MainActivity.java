package com.eltevio.dgc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.PopupWindow;

import com.eltevio.dgc.fragment.HomeFragment;
import com.eltevio.dgc.fragment.MeFragment;
import com.eltevio.dgc.fragment.SectionFragment;
import com.eltevio.dgc.fragment.SuperLinkFragment;

import com.selnotia.NetworkTask;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.imgtop.MenuState;
import selnotia.imgtop.R;
import selnotia.imgtop.UserStatusNotifier;

/**
 * 主界面：首页、频道、发现、我 四个标签。
 */
public class MainActivity extends SelnotiaBaseActivity implements View.OnClickListener {

    /**
     * Array order defines the tab index. createTab, the "tab"+i tags and the casts in onClick and
     * onBackPressed assume home is 0 and discover is 2.
     */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_section, R.id.tab_discover, R.id.tab_me};

    /**
     * One slot per tab. A slot stays null until its page is first shown or found among the
     * restored fragments.
     */
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];

    private PopupWindow homePopup;// 首页的频道编辑弹出窗口

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        for (int i = 0; i < TAB_IDS.length; i++) {// 重建时用回恢复的页面
            // The tag must match the one selectTab adds with. Otherwise a restored page would stay
            // attached while a second copy is added over it.
            fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
        }
        // Runs after the lookup so restored pages are hidden, not duplicated. Every create,
        // including recreation, opens on home.
        selectTab(0);
        // The notifier is static and built once per process. Later activities reuse it. The
        // callback is attached after construction because the notifier and the task each need the
        // other.
        if (MenuState.notifier == null) {// 未读数：轮询用户状态，填入红点读的计数
            NetworkTask statusTask = new NetworkTask(getApplicationContext());
            MenuState.notifier = new UserStatusNotifier(getApplicationContext(), statusTask, new int[16]);
            statusTask.setCallback(MenuState.notifier);
        }
        // Refreshes on every onCreate, whether the notifier was just built or reused.
        MenuState.refreshNotifications();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                // Tested before selectTab, while the old visibility still holds. Only a second tap
                // on an already visible discover page resets it; the first tap just shows it.
                if (i == 2 && fragments[2] != null && !fragments[2].isHidden()) {
                    ((SuperLinkFragment) fragments[2]).goToHistoryStart();// 再点发现回到开始的网页
                }
                selectTab(i);
            }
        }
    }

    /**
     * 显示标签对应的页面，页面在第一次显示时创建
     */
    void selectTab(int index) {
        // One transaction hides every existing page and then shows or adds the chosen one.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        if (fragments[index] == null) {
            fragments[index] = createTab(index);
            // An index outside 0..3 yields null. Nothing is added, so every page stays hidden.
            if (fragments[index] != null) {
                transaction.add(R.id.main_content, fragments[index], "tab" + index);
            }
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new SectionFragment();
            case 2: return SuperLinkFragment.newInstance(ImageUrls.getUrl(this, R.string.super_link_url), "1", null);
            case 3: return new MeFragment();
            default:
                return null;
        }
    }

    /**
     * 首页的频道编辑弹出窗口显示或关闭时调用
     */
    public void setHomePopup(boolean shown, PopupWindow popup) {
        // Cleared when the popup closes, so the back key is diverted only while it is open.
        homePopup = shown ? popup : null;
    }

    @Override
    public void onBackPressed() {
        // fragments[0] is never null here, since onCreate always selects tab 0.
        if (homePopup != null) {// 返回键先关闭弹出窗口
            ((HomeFragment) fragments[0]).dismissPopup();
            return;
        }
        // Only a visible discover page can take the back key. If it has no web history, the
        // default back runs.
        if (fragments[2] != null && !fragments[2].isHidden() && ((SuperLinkFragment) fragments[2]).goBackIfPossible()) {
            return;// 发现页先在网页里后退
        }
        super.onBackPressed();
    }
}
