/*
 * Drives the home page of MainActivity under Robolectric. Each test runs against an AppServer that
 * is started fresh and has the device "u-test" registered before the activity is built. The
 * helpers find the ScrollingTabs strip, tap a tab by its text, pick the user-visible child
 * fragment of a given class, and read list rows as space-joined texts with headers and footers
 * left out. Tests seed or reroute the server through its store() tables and route(), then check
 * what the screen shows and what rows the app's requests left in the store. Conditions that depend
 * on a server answer are polled through waitUntil rather than asserted at once.
 */
package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static selnotia.imgtop.TestServer.findList;
import static selnotia.imgtop.TestServer.texts;
import static selnotia.imgtop.TestServer.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.fragment.HomeFragment;
import com.eltevio.dgc.fragment.PostsCollectionFragment;
import com.eltevio.dgc.fragment.posts.ActPostsFragment;
import com.eltevio.dgc.fragment.posts.HomeHotFragment;
import com.eltevio.dgc.fragment.posts.HotAudiosFragment;
import com.eltevio.dgc.fragment.posts.NewPostsFragment;
import com.eltevio.dgc.fragment.posts.TabPostsFragment;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.widget.ScrollingTabs;
import com.ixmerel.tools.widget.draggridview.DragAdapter;
import com.ixmerel.tools.widget.draggridview.DragGridView;

import java.io.File;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import de.greenrobot.event.EventBus;
import selnotia.audio.AudioRecorder;
import selnotia.util.AppStorage;
import selnotia.widget.AudioPlayMiniLayout;
import server.AppServer;
import server.Posts;

/** The 首页 tab of MainActivity: its channel tabs and the post lists they hold, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Tests read and change its store() tables directly, both to seed data and to check what the
     * app sent.
     */
    private AppServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server is started and the device registered before the activity is built, so the
        // activity's first requests already have a server to answer them.
        server = TestServer.start();
        TestServer.registerDevice(server, "u-test");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the first fragment of the activity's fragment manager as the HomeFragment; the cast
     * throws ClassCastException if another fragment comes first.
     */
    private HomeFragment home() {
        return (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private ViewGroup tabs() {
        // The tab views sit inside the ScrollingTabs' first child, so that child's children are
        // the tabs in display order.
        return (ViewGroup) ((ScrollingTabs) activity.findViewById(R.id.scrolling_tabs)).getChildAt(0);
    }

    /** Taps the tab with that name and waits for its page. */
    private <T extends Fragment> T openTab(String name, Class<T> type) throws InterruptedException {
        // Clicks every tab whose texts contain the name; with no match nothing is clicked and the
        // wait below runs on whatever page is already visible.
        for (int i = 0; i < tabs().getChildCount(); i++) {
            if (texts(tabs().getChildAt(i)).contains(name)) {
                tabs().getChildAt(i).performClick();
            }
        }
        // Both checks are needed because rows() and the tests read getView(), which stays null
        // until the fragment's view is created.
        waitUntil(() -> page(type) != null && page(type).getView() != null);
        return page(type);
    }

    /**
     * Only a child fragment with a true user-visible hint counts, so another fragment of the same
     * class kept by the pager is skipped; returns null while none is visible.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : home().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getUserVisibleHint()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The rows a list shows (headers and footers left out), one line of texts each. */
    private static String rows(Fragment page) throws InterruptedException {
        ListView list = findList(page.getView());
        // Waits for at least one data row: getCount includes headers and footers, so with one
        // header and one footer a getCount of 3 leaves 1 row.
        waitUntil(() -> list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0);
        StringBuilder rows = new StringBuilder();
        for (String row : items(list)) {
            rows.append(row).append('\n');
        }
        return rows.toString();
    }

    /** The texts of each data row of a list, as its adapter draws them. */
    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        // With one header, four data rows and one footer, getCount is 6 and i runs from 1 to 4.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            // Each row is built fresh from the adapter with a null convertView, so rows scrolled
            // out of sight are read too.
            items.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        }
        return items;
    }

    private Map<String, Object> post(String id) {
        // Reads the stored post straight from the server's store, not through the app.
        return Posts.post(server.store(), id);
    }

    @Test
    public void tabsAreTheDefaultsThenTheServersNavigation() throws Exception {
        List<String> names = texts(tabs());
        // Before the navigation answer arrives only the five built-in tabs are certain, so only
        // the first five are compared.
        assertEquals(List.of("热点", "最新回复", "语音", "图片", "活动"), names.subList(0, 5));
        // Seven tabs means the server's two channels were appended after the five defaults.
        waitUntil(() -> tabs().getChildCount() == 7);
        assertEquals(List.of("热点", "最新回复", "语音", "图片", "活动", "本地生活", "美食"), texts(tabs()));
    }

    @Test
    public void hotTabListsTheHottestPostsFirst() throws Exception {
        // The hot page is the one shown at start, so it is read without tapping a tab.
        String rows = rows(page(HomeHotFragment.class));
        assertTrue(rows, rows.indexOf("新开的面馆") < rows.indexOf("周末去哪儿玩"));
    }

    @Test
    public void latestReplyTabListsPostsByTheirLastReply() throws Exception {
        String rows = rows(openTab("最新回复", NewPostsFragment.class));
        assertTrue(rows, rows.indexOf("周末去哪儿玩") < rows.indexOf("周六广场义卖活动"));
        assertTrue(rows, rows.indexOf("周六广场义卖活动") < rows.indexOf("新开的面馆"));
    }

    @Test
    public void voiceTabShowsVoicePostsInTwoColumnsAndPlaysOne() throws Exception {
        HotAudiosFragment page = openTab("语音", HotAudiosFragment.class);
        String rows = rows(page);
        // The voice page lays two posts in a row, so the first row holds two subjects, each
        // followed by its length, praise count and comment count.
        assertTrue(rows, rows.startsWith("新开的面馆 3\" 赞5 评论0 听听这家店的招牌菜 5\" 赞2 评论0"));
        // The path the first voice clip is expected to be saved at, under the app's audio_net
        // folder with the recorder's file extension.
        String path = AppStorage.findDistrictFile(activity, "audio_net") + "/aud1" + AudioRecorder.fileExtension;
        // ShadowMediaPlayer plays only sources it has media info for; a 3000 ms duration with no
        // preparation delay lets the clip prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioPlayMiniLayout voice = (AudioPlayMiniLayout) page.getView().findViewById(R.id.audio_play_layout);
        voice.findViewById(R.id.voice_play).performClick();
        waitUntil(() -> voice.playing);
        // A non-empty file shows the clip was downloaded to that path before it played.
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void pictureTabListsPostsWithPicturesAndActivityTabTheActivities() throws Exception {
        String pictures = rows(openTab("图片", TabPostsFragment.class));
        assertTrue(pictures, pictures.contains("周末去哪儿玩") && pictures.contains("周六广场义卖活动"));
        // The picture tab leaves out posts without pictures, and the activity tab below leaves out
        // posts that are not activities.
        assertTrue(pictures, !pictures.contains("新开的面馆"));
        String acts = rows(openTab("活动", ActPostsFragment.class));
        assertTrue(acts, acts.startsWith("【活动】周六广场义卖活动"));
        assertTrue(acts, !acts.contains("周末去哪儿玩"));
    }

    @Test
    public void channelTabListsItsPostsAndShowsThemFromTheCacheWhenOffline() throws Exception {
        // The channel tabs come from the server, so all seven must be present before one can be
        // tapped.
        waitUntil(() -> tabs().getChildCount() == 7);
        String rows = rows(openTab("本地生活", PostsCollectionFragment.class));
        assertTrue(rows, rows.indexOf("周六广场义卖活动") < rows.indexOf("周末去哪儿玩"));
        assertTrue(rows, !rows.contains("新开的面馆"));

        // With the server stopped, a newly built activity can show this channel's posts only from
        // what was kept from the first load.
        server.stop();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String cached = rows(openTab("本地生活", PostsCollectionFragment.class));
        assertTrue(cached, cached.contains("周六广场义卖活动") && cached.contains("周末去哪儿玩"));
    }

    @Test
    public void emptyAnswersSayTheDataCannotBeReadUnderTheList() throws Exception {
        waitUntil(() -> tabs().getChildCount() == 7);
        // Empty bodies for the hot, picture and channel requests; they are routed only after the
        // tabs arrive, so the navigation itself still loads.
        server.route("get_hots", r -> "");
        server.route("new_posts_imgs", r -> "");
        server.route("new_bbs_posts2", r -> "");
        HomeHotFragment hot = page(HomeHotFragment.class);
        // The hot page had loaded before the routes changed, so it is refreshed by hand; the
        // picture page loads when it is first opened.
        hot.onRefresh();
        waitUntil(() -> texts(footer(hot)).contains("服务器返回数据有误,无法解析"));
        TabPostsFragment pictures = openTab("图片", TabPostsFragment.class);
        waitUntil(() -> texts(footer(pictures)).contains("服务器返回数据有误,无法解析"));
        PostsCollectionFragment channel = openTab("美食", PostsCollectionFragment.class);
        channel.onRefresh();
        waitUntil(() -> texts(footer(channel)).contains("服务器返回数据有误,无法解析"));
    }

    @Test
    public void aSessionErrorOnAChannelTabGetsANewSession() throws Exception {
        waitUntil(() -> tabs().getChildCount() == 7);
        PostsCollectionFragment channel = openTab("美食", PostsCollectionFragment.class);
        // A false result carrying session_error; recovery is seen as a new row in the sessions
        // table.
        server.route("new_bbs_posts2", r -> AppServer.result(false, "session_error"));
        // The count is taken before the refresh so that only a session created by the recovery can
        // raise it.
        int sessions = server.store().table("sessions").size();
        channel.onRefresh();
        waitUntil(() -> server.store().table("sessions").size() > sessions);
    }

    @Test
    public void praiseOnAPostCountsOnTheServerAndOnScreenAndTogglesBack() throws Exception {
        // Post 502 starts at 5 praises: the first tap must bring both the stored praise_num and
        // the row's count to 6, and the second tap must bring both back to 5.
        View row = row(page(HomeHotFragment.class), "新开的面馆");
        row.findViewById(R.id.hot_item_good_ll).performClick();
        // The store holds the count as a Long, so it is compared with a Long; an Integer 6 would
        // never equal it.
        waitUntil(() -> Long.valueOf(6).equals(post("502").get("praise_num")));
        waitUntil(() -> "6".equals(((TextView) row.findViewById(R.id.hot_item_good)).getText().toString()));

        row.findViewById(R.id.hot_item_good_ll).performClick();
        waitUntil(() -> "5".equals(((TextView) row.findViewById(R.id.hot_item_good)).getText().toString()));
        assertEquals(5L, post("502").get("praise_num"));
    }

    @Test
    public void longPressMenuCollectsAndReportsWithAReason() throws Exception {
        // A long press opens the menu dialog; position 1 is 收藏, and its request adds one row to
        // acts.
        row(page(HomeHotFragment.class), "新开的面馆").performLongClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_list_view);
        assertEquals(List.of("查看", "收藏", "举报"), items(menu));
        menu.performItemClick(null, 1, 1);
        waitUntil(() -> server.store().table("acts").size() == 1);

        View row = row(page(HomeHotFragment.class), "新开的面馆");
        waitUntil(() -> {// the menu shows the flag once the app has the answer
            row.performLongClick();
            return items((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_list_view)).get(1).equals("已收藏");
        });
        menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_list_view);
        // Position 2 is 举报, which opens an AlertDialog of reasons; reason 1 is expected to be 广告.
        menu.performItemClick(null, 2, 2);
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        reasons.getListView().performItemClick(null, 1, 1);
        waitUntil(() -> server.store().table("acts").size() == 2);
        // The report is the second row of acts, after the collect; its op of 1 and its reason set
        // it apart.
        Map<String, Object> report = server.store().table("acts").get(1);
        assertEquals(List.of("502", "u-test", 1L, "广告"), List.of(report.get("post_id"), report.get("uid"), report.get("op"), report.get("reason")));
    }

    @Test
    public void channelPopupReordersAndSelectsTabs() throws Exception {
        waitUntil(() -> tabs().getChildCount() == 7);
        activity.findViewById(R.id.home_nav_jt_ll).performClick();
        // The channel popup is reached through the shadow application's latest popup window.
        DragGridView grid = (DragGridView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dragGridView);
        ((DragAdapter) grid.getAdapter()).reorderItems(6, 0);// the drag moves 美食 to the front
        // Finishing applies the new order to the tab strip, so 美食 becomes the first tab.
        activity.findViewById(R.id.pop_win_hint_finish).performClick();
        assertEquals("美食", texts(tabs()).get(0));

        activity.findViewById(R.id.home_nav_jt_ll).performClick();
        grid = (DragGridView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dragGridView);
        // populateItems lays the grid's items out as child views so getChildAt can reach them.
        shadowOf(grid).populateItems();
        grid.getChildAt(2).performClick();// 最新回复
        // Once 美食 moves to position 0, 热点 moves to 1 and 最新回复 to 2, so the pager must now be on
        // page 2.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(!shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());

        activity.findViewById(R.id.home_nav_jt_ll).performClick();
        activity.onBackPressed();// Back closes the popup first
        assertTrue(!shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        // The activity must stay open because the Back press was used up by closing the popup.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void loadingPastTheLastPageSaysThereIsNoMore() throws Exception {
        ListView list = findList(page(HomeHotFragment.class).getView());
        rows(page(HomeHotFragment.class));
        // The last adapter position is the footer; clicking it asks for the next page.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        footer.performClick();
        waitUntil(() -> texts(footer).contains("没有更多了"));
        // With only the four seeded posts there is no next page, so the footer says 没有更多了 and the
        // count stays 4.
        assertEquals(4, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void aLoginAfterMorePagesReloadsTheFirstPageOfHotPosts() throws Exception {
        for (int i = 0; i < 8; i++) {// twelve posts: a page of ten and one of two
            // Copied so the seeded post 501 itself is left unchanged; ids 600 to 607 keep the
            // copies apart.
            Map<String, Object> copy = new java.util.HashMap<>(post("501"));
            copy.put("post_id", "60" + i);
            server.store().table("posts").add(copy);
        }
        HomeHotFragment hot = page(HomeHotFragment.class);
        ListView list = findList(hot.getView());
        hot.onRefresh();
        waitUntil(() -> items(list).size() == 10);
        hot.onLoadMore();
        waitUntil(() -> items(list).size() == 12);
        // A login status event is expected to reload from the first page, bringing the list back
        // to ten rows.
        EventBus.getDefault().post(new LoginStatusEvent());
        waitUntil(() -> items(list).size() == 10);
    }

    @Test
    public void praiseTheServerRefusesLeavesTheCountAndSaysWhy() throws Exception {
        View row = row(page(HomeHotFragment.class), "新开的面馆");
        // A praise already stored for this user makes the server refuse, so the toast gives the
        // reason and the count on screen stays 5.
        server.store().table("praises").add(new java.util.HashMap<>(Map.of("post_id", "502", "uid", "u-test")));
        row.findViewById(R.id.hot_item_good_ll).performClick();
        waitUntil(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", ((TextView) row.findViewById(R.id.hot_item_good)).getText().toString());
    }

    @Test
    public void praiseWithoutANetworkIsNotSent() throws Exception {
        View row = row(page(HomeHotFragment.class), "新开的面馆");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION lets any registered
        // receiver see the loss; idling the main looper delivers the broadcast before the tap.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        row.findViewById(R.id.hot_item_good_ll).performClick();
        assertEquals("无网络链接", ShadowToast.getTextOfLatestToast());
        // The refused tap must not reach the server, so the stored count stays 5.
        assertEquals(5L, post("502").get("praise_num"));
    }

    /** The footer under a page's list. */
    private static View footer(Fragment page) {
        ListView list = findList(page.getView());
        // The ListView's adapter includes header and footer views, so its last position is the
        // footer.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** The list row that shows that subject. */
    private static View row(Fragment page, String subject) throws InterruptedException {
        ListView list = findList(page.getView());
        // More than two child views means rows besides a header and footer have been laid out.
        waitUntil(() -> list.getChildCount() > 2);
        // Only laid-out children are searched, unlike items(), so a subject that is not on screen
        // ends in an AssertionError naming it.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(subject)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(subject);
    }
}
