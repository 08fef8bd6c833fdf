package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnotia.imgtop.MeTest.first;
import static selnotia.imgtop.TestServer.texts;
import static selnotia.imgtop.TestServer.waitUntil;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.activity.AddFriendActivity;
import com.eltevio.dgc.activity.FriendListActivity;
import com.eltevio.dgc.activity.PersonalMainActivity;
import com.eltevio.dgc.service.FriendService;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.widget.FriendListView;
import com.google.gson.Gson;
import com.ixmerel.tools.widget.listview.XListView;
import com.selnotia.NetworkTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import selnotia.basic.SelnotiaActivityGroup;
import selnotia.basic.SetMyPosActivity;
import selnotia.basic.UserLoginActivity;
import selnotia.widget.TitleLayout;
import server.AppServer;

/** Friends (FriendListActivity, AddFriendActivity, FriendService) and the unread counts (UserStatusNotifier, AppNotificationBroad). */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Polls are stopped before the server starts as well as in tearDown, so no poll left from
        // another test reaches this test's server.
        TestServer.stopStatusPolls();
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stopStatusPolls();
        server.stop();
    }

    /**
     * setup() runs create, start and resume, so the pager's pages exist before the tests search
     * them.
     */
    private FriendListActivity openFriends() {
        return Robolectric.buildActivity(FriendListActivity.class, new Intent(app, FriendListActivity.class)).setup().get();
    }

    /** the views of that type under root, in order */
    private static <T extends View> List<T> all(View root, Class<T> type) {
        // Depth first, in child order. A view that matches is not searched further, so a match
        // nested inside another match is not returned.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** the texts of a list's rows, without its header and footer */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        // A list with no adapter yet gives an empty result, so waitUntil can poll this before any
        // data has arrived.
        if (list.getAdapter() != null) {
            // Only data positions are read. With one header, one footer and two rows, the count is
            // 4 and i takes 1 and 2.
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                // A null convertView makes the adapter build a fresh row, which is not the child
                // shown on screen.
                rows.add(texts(list.getAdapter().getView(i, null, list)));
            }
        }
        return rows;
    }

    /** each group's title, then its friends' names */
    private static List<String> groups(FriendListView view) {
        List<String> shown = new ArrayList<>();
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        // No adapter, or no groups, gives an empty list.
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            // A group contributes all its texts, its title with the count. Each child contributes
            // only its first text, the name.
            shown.addAll(texts(adapter.getGroupView(g, true, null, view)));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                shown.add(texts(adapter.getChildView(g, c, false, null, view)).get(0));
            }
        }
        return shown;
    }

    private static FriendListView groupsOf(FriendListActivity friends) {
        return first(friends.findViewById(R.id.viewPager), FriendListView.class);
    }

    /** the list on the 附近的人 page: the pager's list that is not the chats' */
    private static ListView nearbyOf(FriendListActivity friends, ListView chats) {
        // Lists are compared by identity. The result is null while the pager holds no XListView
        // other than the chats list.
        for (XListView list : all(friends.findViewById(R.id.viewPager), XListView.class)) {
            if (list != chats) {
                return list;
            }
        }
        return null;
    }

    private static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        // Keys and values alternate. An odd count throws on the last key, and a key that is not a
        // String fails the cast.
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    @Test
    public void friendsShowTheUsersChatsGroupsAndNearbyUsers() throws Exception {
        MeTest.login("13800000001", "123456");
        // The position is kept before the screen opens, so the nearby page measures from it.
        AppPrefs.getInstance().setLongitude("116.40");
        AppPrefs.getInstance().setLatitude("39.90");
        AppPrefs.getInstance().setAddress("王府井");
        FriendListActivity friends = openFriends();
        assertFalse(friends.isFinishing());

        ListView chats = first(friends.findViewById(R.id.viewPager), XListView.class);
        // Rows load asynchronously, so the test waits for the count before comparing.
        waitUntil(() -> rows(chats).size() == 2);
        assertEquals(Arrays.asList(Arrays.asList("阿芳", "周末一起去骑车吗？"), Arrays.asList("老王", "明天广场见")), rows(chats));
        // The first data position is 阿芳's chat, so its avatar opens the page of user 9002.
        View chat = chats.getAdapter().getView(chats.getHeaderViewsCount(), null, chats);
        chat.findViewById(R.id.imageView_item).performClick();
        Intent page = shadowOf(friends).getNextStartedActivity();
        assertEquals(PersonalMainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("9002", page.getStringExtra("user_id"));

        friends.findViewById(R.id.chart_tab2).performClick();
        waitUntil(() -> groups(groupsOf(friends)).size() == 5);
        // Every group shows its member count, and an empty group is still listed.
        assertEquals(Arrays.asList("朋友 (1)", "阿芳", "网友 (1)", "老王", "陌生人 (0)"), groups(groupsOf(friends)));

        friends.findViewById(R.id.chart_tab3).performClick();
        waitUntil(() -> rows(nearbyOf(friends, chats)).size() == 2);
        ListView nearby = nearbyOf(friends, chats);
        assertEquals(Arrays.asList(Arrays.asList("阿芳", "天安门广场", "140米"), Arrays.asList("老王", "东城区", "2.8千米")),
                rows(nearby));// nearest first, from the position the app keeps, which the server keeps too
        // The prefs take strings, yet the row holds numbers. Its Double values must equal the
        // stored ones exactly for contains to match.
        assertTrue(server.store().table("positions").contains(row("uid", "9001", "gps_lng", 116.40, "gps_lat", 39.90, "loc_addr", "王府井")));
    }

    @Test
    public void friendsNeedALogin() {
        // A null user name means no login.
        AppPrefs.getInstance().setUserName(null);
        // Only create() runs, so the redirect is seen before start and resume.
        FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class,
                new Intent(app, FriendListActivity.class)).create().get();
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
        assertTrue(friends.isFinishing());
    }

    @Test
    public void nearbyWithoutAKeptPositionSaysSo() throws Exception {
        MeTest.login("13800000001", "123456");
        AppPrefs.getInstance().setLongitude(null);
        AppPrefs.getInstance().setLatitude(null);
        FriendListActivity friends = openFriends();
        ListView chats = first(friends.findViewById(R.id.viewPager), XListView.class);
        friends.findViewById(R.id.chart_tab3).performClick();
        // No rows ever arrive here, so the wait is for the adapter; the message sits in the
        // footer.
        waitUntil(() -> nearbyOf(friends, chats).getAdapter() != null);
        ListView nearby = nearbyOf(friends, chats);
        assertTrue(rows(nearby).isEmpty());
        // The last adapter position is the footer.
        View footer = nearby.getAdapter().getView(nearby.getAdapter().getCount() - 1, null, nearby);
        assertTrue(texts(footer).contains("无法获取您的位置"));
    }

    @Test
    public void aPositionSetOnTheMapIsTheOneNearbyMeasuresFrom() throws Exception {
        MeTest.login("13800000001", "123456");
        SetMyPosActivity pos = Robolectric.buildActivity(SetMyPosActivity.class, new Intent(app, SetMyPosActivity.class)
                .putExtra("gps_lng", 116.40).putExtra("gps_lat", 39.90)).setup().get();// as the shop list's position row opens it
        pos.findViewById(R.id.mod_btn).performClick();
        pos.findViewById(R.id.mod_btn).performClick();// 确定
        FriendListActivity friends = openFriends();
        ListView chats = first(friends.findViewById(R.id.viewPager), XListView.class);
        friends.findViewById(R.id.chart_tab3).performClick();
        waitUntil(() -> rows(nearbyOf(friends, chats)).size() == 2);
        // These are the same rows as when the position comes from the prefs.
        assertEquals(Arrays.asList(Arrays.asList("阿芳", "天安门广场", "140米"), Arrays.asList("老王", "东城区", "2.8千米")),
                rows(nearbyOf(friends, chats)));
    }

    @Test
    public void aFriendAddedByIdShowsInTheGroups() throws Exception {
        MeTest.login("13800000002", "123456");// 阿芳, whose only friend is 小李
        FriendListActivity friends = openFriends();
        // The first Button in the title bar is the one that opens AddFriendActivity.
        first(friends.findViewById(R.id.custom_title_layout), Button.class).performClick();
        Intent add = shadowOf(friends).getNextStartedActivity();
        assertEquals(AddFriendActivity.class.getName(), add.getComponent().getClassName());

        AddFriendActivity adding = Robolectric.buildActivity(AddFriendActivity.class, add).setup().get();
        EditText id = first(adding.findViewById(android.R.id.content), EditText.class);
        Button button = (Button) AccountTest.withText(adding.findViewById(android.R.id.content), "添加");
        // The toast is read without waiting, so an empty ID is refused before any request.
        button.performClick();
        assertEquals("请输入朋友的ID", ShadowToast.getTextOfLatestToast());
        // No user has the ID 404; the screen stays open after the refusal.
        id.setText("404");
        button.performClick();
        waitUntil(() -> "没有这个用户".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(adding.isFinishing());
        id.setText("9003");
        button.performClick();
        waitUntil(adding::isFinishing);
        assertEquals("已添加", ShadowToast.getTextOfLatestToast());

        friends.findViewById(R.id.chart_tab2).performClick();
        waitUntil(() -> groups(groupsOf(friends)).contains("朋友 (2)"));
        // 9003 joins 朋友 beside 小李, and 网友 drops to 0.
        assertEquals(Arrays.asList("朋友 (2)", "小李", "老王", "网友 (0)", "陌生人 (0)"), groups(groupsOf(friends)));
        assertTrue(server.store().table("friend_reqs").stream()// 老王 is asked in turn
                .anyMatch(q -> "9002".equals(q.get("from_uid")) && "9003".equals(q.get("uid"))));
    }

    /**
     * Android lets an app that targets API 19 start and stop a service by its action alone (it only warns from
     * API 21 on); Robolectric refuses every such intent.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowActionServiceContext extends ShadowContextImpl {
        @Override
        protected void validateServiceIntent(Intent service) {
            // Validation still runs for apps that target API 21 or later; only older targets skip
            // it.
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
                super.validateServiceIntent(service);
            }
        }
    }

    @Test
    @Config(shadows = ShadowActionServiceContext.class)
    public void aRequestShowsThroughTheServicesBroadcast() throws Exception {
        MeTest.login("13800000001", "123456");
        FriendListActivity friends = openFriends();
        View requests = friends.findViewById(R.id.friend_request_list);
        // The request line is hidden until a request arrives.
        assertEquals(View.GONE, requests.getVisibility());

        Intent started = shadowOf(app).getNextStartedService();
        // This skips explicit intents. It stops at the first action-only intent, or at null when
        // none is left.
        while (started != null && started.getComponent() != null) {// the message service, started once the device is known
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals("com.friend.service", started.getAction());
        assertEquals(FriendService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        FriendService service = Robolectric.buildService(FriendService.class, started).create().startCommand(0, 1).get();
        waitUntil(() -> requests.getVisibility() == View.VISIBLE);
        assertEquals("朋友请求(1)：老王", ((TextView) friends.findViewById(R.id.friend_list_size)).getText().toString());
        server.store().table("friend_reqs").clear();// the last request answered: the line clears on the next fetch
        // The main looper's clock advances 30 s, so work posted with a delay that long or shorter
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil(() -> requests.getVisibility() == View.GONE);
        // The service is destroyed before tearDown stops the server.
        service.onDestroy();

        requests.performClick();// to the groups
        // Page 1 of the pager is the groups page.
        assertEquals(1, ((ViewPager) friends.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void newCountsOnTheServerReachTheRedDots() throws Exception {
        MeTest.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();// the 我 tab is there to hear the counts
        AppPrefs prefs = AppPrefs.getInstance();
        waitUntil(() -> "1".equals(prefs.getUmsgNew()));// the poll started with the main screen
        assertEquals("1", prefs.getFreqCnt());
        assertEquals("3", prefs.getFeedCnt());
        assertEquals(2, (int) prefs.getAllChartUdid());// the number on the 聊天 dot
        assertTrue(MenuState.notifier.hasUnreadCounts());

        // A new message from 9003 should raise umsg_new from 1 to 2 and the chat count from 2 to
        // 3.
        server.store().table("user_msgs").add(row("from_uid", "9003", "uid", "9001", "msg", "在吗", "time", 1765500000L));
        // This asks at once instead of waiting for the next poll.
        MenuState.notifier.requestUserStatus();
        waitUntil(() -> "2".equals(prefs.getUmsgNew()));
        assertEquals(3, (int) prefs.getAllChartUdid());
        waitUntil(() -> main.findViewById(R.id.new_app_img).getVisibility() == View.VISIBLE);// app_ver 2 > 1

        HuashuoSettingActivity settings = Robolectric.buildActivity(HuashuoSettingActivity.class).setup().get();
        // The settings screen opened afterwards shows the flag already stored.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.app_news).getVisibility());
    }

    @Test
    public void theNotificationBroadcastCarriesTheCountersOnceWithoutLooping() throws Exception {
        AppPrefs prefs = AppPrefs.getInstance();
        // The counts are stored before the broadcast, whose receiver sends them on.
        prefs.setUmsgNew("2");
        prefs.setFreqCnt("4");
        prefs.setFeedCnt("7");
        prefs.setNewAppVer("3");
        app.sendBroadcast(new Intent("com.dgc.notifi.broad"));
        // The loop is capped at 20 tasks, so a receiver that rebroadcasts its own action fails the
        // test instead of hanging it.
        for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {// a loop would never end
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.dgc.notifi.broad".equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        // Exactly two: the one sent here and the one sent on with the counters.
        assertEquals(2, sent.size());
        // The extra is passed through Gson to JSON, so its fields are read by their names whatever
        // class carries them.
        JSONObject counters = new JSONObject(new Gson().toJson(sent.get(1).getSerializableExtra("app_notifi")));
        assertEquals("2", counters.getString("umsg_new"));
        assertEquals("4", counters.getString("freq_cnt"));
        assertEquals("3", counters.getString("app_ver"));
    }

    /** a tab-group page as SelnotiaActivityGroup's subclasses would be: a title bar, started from a menu */
    public static class GroupPage extends SelnotiaActivityGroup {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TitleLayout title = new TitleLayout(this);
            title.setId(R.id.title_area);
            setContentView(title);
        }
    }

    @Test
    public void aTabGroupsTitleTurnsRedOnUnreadCounts() throws Exception {
        // user_start false marks the page as started from a menu.
        Intent fromMenu = new Intent(app, GroupPage.class).putExtra("user_start", false);
        GroupPage page = Robolectric.buildActivity(GroupPage.class, fromMenu).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));// it binds its receiver after 500 ms
        NetworkTask task = new NetworkTask(app);
        // The notifier is built directly, so parseData can take a reply without any request.
        UserStatusNotifier notifier = new UserStatusNotifier(app, task, new int[16]);
        task.setCallback(notifier);
        notifier.parseData(new JSONObject("{\"ret\":true,\"umsg_new\":1}"));
        shadowOf(Looper.getMainLooper()).idle();
        TextView ret = (TextView) page.findViewById(R.id.inner_ret_btn);
        assertNotNull(ret.getBackground());
        // getCurrent gives the drawable for the selector's present state.
        assertEquals(0xffff5a5a, ((GradientDrawable) ret.getBackground().getCurrent()).getColor().getDefaultColor());// pindao_more_bg_red_selector
    }

    @Test
    public void aTabGroupClosedBeforeItBindsItsReceiverClosesAndBindsNothing() {
        Intent fromMenu = new Intent(app, GroupPage.class).putExtra("user_start", false);
        // The page is destroyed before its 500 ms delay passes. Idling then runs the delayed bind,
        // which must register nothing.
        Robolectric.buildActivity(GroupPage.class, fromMenu).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("notify-center:action")).isEmpty());
    }
}
