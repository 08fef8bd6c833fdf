/*
 * Exercises the channel tab of MainActivity and the screens it opens, under Robolectric and
 * against a local AppServer. Tests seed or override the server's store tables and routes, log a
 * user in through AppPrefs, then read list rows by asking adapters for fresh views. Started
 * screens are not launched by the framework: started() pops the intent a screen recorded, and
 * open() or start() builds the target activity from a parcel copy of that intent, recording its
 * controller so tearDown destroys it. Network answers arrive off the main thread, so most checks
 * poll with waitUntil. Gallery feeds a fixed file path to the image-picking flow.
 */
package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnotia.imgtop.MeTest.first;
import static selnotia.imgtop.TestServer.texts;
import static selnotia.imgtop.TestServer.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.PublicSectionActivity;
import com.eltevio.dgc.activity.FriendListActivity;
import com.eltevio.dgc.activity.InboxMeActivity;
import com.eltevio.dgc.activity.LocationSelectActivity;
import com.eltevio.dgc.activity.PicPostActivity;
import com.eltevio.dgc.activity.PostedNewActivity;
import com.eltevio.dgc.activity.RecommendActivity;
import com.eltevio.dgc.activity.SectionMainActivity;
import com.eltevio.dgc.activity.SectionSearchActivity;
import com.eltevio.dgc.activity.life.LifeActivity;
import com.eltevio.dgc.entity.NativePindaoInfo;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.event.DynamicInfoEvent;
import com.eltevio.dgc.util.DbProvider;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.db.DbManager;
import com.ixmerel.tools.widget.listview.XListView;
import com.ixmerel.tools.widget.listview.XMultiListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import selnotia.basic.UserLoginActivity;
import selnotia.lbbs.LbbsNewPostActivity;
import selnotia.lbbs.LbbsPostViewActivity;
import server.AppServer;

/** The 频道 tab (SectionFragment) and the channel screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    /**
     * A new server is started for every test and stopped after it, so store rows and route
     * overrides never leak between tests.
     */
    private AppServer server;
    /**
     * Every controller built through start() lands here so tearDown can take it through the rest
     * of its lifecycle; a controller built directly with Robolectric is not listed.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * The server comes up before any activity is built, because screens send requests from their
     * first lifecycle callbacks.
     */
    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.warmUpNativeGraphics(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {// no screen of this test hears the next test's events
            controller.pause().stop().destroy();
        }
        // The background polls stop first, and the server is shut down last.
        TestServer.stopStatusPolls();
        server.stop();
    }

    /**
     * Makes a device row the server recognises and writes the same udid and md5 into AppPrefs, so
     * both sides agree. The md5 is "m-" plus the uid and the phone is "1380000" plus the uid, so
     * uid 9002 gives "m-9002" and "13800009002".
     */
    private void logIn(String uid, String name) {
        // Map.of is immutable, so the row is wrapped in a HashMap that the server and later test
        // steps can still change.
        server.store().table("devices").add(new HashMap<>(Map.of("udid", uid, "safe_md5", "m-" + uid, "user", true)));
        AppPrefs.getInstance().setUdid(uid);
        AppPrefs.getInstance().setSafeMd5("m-" + uid);
        AppPrefs.getInstance().setUserName(name);
        AppPrefs.getInstance().setPhoneNum("1380000" + uid);
    }

    /**
     * The intent goes through a parcel and back before the activity is built, and setup() then
     * runs the usual create-to-resume callbacks, so the screen starts as it would on a device.
     */
    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        Parcel parcel = Parcel.obtain();// as Android hands an intent to another screen: its extras copied
        intent.writeToParcel(parcel, 0);
        // The parcel is rewound after writing. Without that, createFromParcel would begin reading
        // at the end of the data.
        parcel.setDataPosition(0);
        ActivityController<T> controller = Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup();
        opened.add(controller);
        return controller;
    }

    /**
     * Same as start(), but hands back the activity; its controller is still recorded for tearDown.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    /**
     * Each call consumes one recorded intent, so consecutive calls see consecutive launches. If
     * nothing was started, the intent is null and getComponent throws, which fails the test.
     */
    private static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** MainActivity as the launcher starts it, on its 频道 tab */
    private MainActivity main() throws Exception {
        // Built from an explicit intent, the way the launcher starts the app.
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Blocks until the app's start-up exchange with the server has stored a session id. Later
        // requests carry it, as the raw URL built below shows.
        waitUntil(() -> AppPrefs.getInstance().getSid() != null);
        TestServer.stopStatusPolls();// the tests post the unread poll's event themselves
        main.findViewById(R.id.tab_section).performClick();
        // Draining the main looper runs the work posted by the tab switch, such as the fragment
        // transaction, before any caller looks for the list.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static ListView channels(Activity main) {
        return (ListView) main.findViewById(R.id.section_list_view);
    }

    /** the rows of my channels (after the list's header and the shortcuts) */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount() + 1; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            // A null convertView makes the adapter inflate a new row on every call, so a returned
            // row is a snapshot; polling checks call rows() again instead of holding one.
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /**
     * Reads only each row's title view.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            titles.add(((TextView) row.findViewById(R.id.section_channel_item_title)).getText().toString());
        }
        return titles;
    }

    /**
     * The shortcuts item sits right after the list's header views. It is inflated fresh each time,
     * which is why a test fetches it again after changing prefs.
     */
    private static View header(ListView list) {
        return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    }

    /**
     * Each uid has its own local database.
     */
    private static DbManager userDb(String uid) {
        return DbProvider.getUserDb(RuntimeEnvironment.getApplication(), uid);
    }

    /**
     * The checked DbException is turned into an AssertionError, so a database failure fails the
     * test with its cause attached.
     */
    private static <T> List<T> saved(String uid, Class<T> type) {
        try {
            return userDb(uid).findAll(type);
        } catch (com.ixmerel.tools.exception.DbException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first follows row whose uid matches, or null if there is none. Calling equals on
     * the argument also skips rows without a uid without throwing.
     */
    private Map<String, Object> follows(String uid) {
        for (Map<String, Object> row : server.store().table("follows")) {
            if (uid.equals(row.get("uid"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Selects the pager page and idles so that page's fragment has a view, then takes the first
     * ListView inside it. The fragment's index in the manager is used as the pager index.
     */
    private static ListView page(PublicSectionActivity screen, int index) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.public_section_pager);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) first(((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()
                .get(index).getView(), ListView.class);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Unlike rows(), this starts right after the header views, so every item before the
        // footers is read through its channel_name view.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.channel_name)).getText().toString());
        }
        return names;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void myChannelsComeFromTheCloudWithTheirNewsAndOpenTheirPage() throws Exception {
        logIn("9002", "阿芳");// who follows 美食 on another device (version 2)
        // The user has no local channels yet, so whatever appears came from the server's follows
        // row.
        ListView list = channels(main());
        waitUntil(() -> titles(list).equals(List.of("美食")));
        waitUntil(() -> texts(rows(list).get(0)).contains("今天:2话题"));// both of its posts are newer than a visit
        // All texts of the row in view order, from the title through the delete label.
        assertEquals(List.of("美食", "今天:2话题", "1", "2", "新开的面馆", "删除"), texts(rows(list).get(0)));
        // The channel fetched from the cloud is also saved in the user's database.
        assertEquals(List.of("美食"), List.of(userDb("9002").findAll(PindaoInfo.class).get(0).getTitle()));
        waitUntil(() -> saved("9002", NativePindaoInfo.class).size() == 2);// the channels offered to new users
        // The first footer sits at count minus the footer count: with a count of 4 and one footer,
        // that is index 3.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - list.getFooterViewsCount(), null, list);
        // The footer button hands the current channels over as the serializable "pin_dao_list"
        // extra.
        footer.findViewById(R.id.section_channel_footer_btn).performClick();
        assertEquals("美食", ((List<PindaoInfo>) started((Activity) list.getContext(), PublicSectionActivity.class)
                .getSerializableExtra("pin_dao_list")).get(0).getTitle());

        // Only the content part of the row opens the channel, so the click goes to that view and
        // not to the row.
        rows(list).get(0).findViewById(R.id.channel_item_content_rl).performClick();
        Intent intent = started((Activity) list.getContext(), SectionMainActivity.class);
        assertEquals("12", intent.getStringExtra("kind_id"));
        // Built from the very intent the row started, so the page gets the same kind_id.
        SectionMainActivity page = open(SectionMainActivity.class, intent);
        assertEquals("美食", ((TextView) page.findViewById(R.id.section_main_name)).getText().toString());
        // Opening the page records one visit on the server, which changes what the next news
        // answer counts as new.
        waitUntil(() -> server.store().table("channel_visits").size() == 1);
        EventBus.getDefault().post(new DynamicInfoEvent());// the unread poll: the news again
        // After the visit, the refreshed news no longer shows today's topic count, but it still
        // shows the latest subject.
        waitUntil(() -> texts(rows(list).get(0)).contains("新开的面馆") && !texts(rows(list).get(0)).contains("今天:2话题"));
    }

    @Test
    public void aFollowedChannelWithNoPostAndNoDescriptionTakesItsNews() throws Exception {
        logIn("9002", "阿芳");
        // The channel row names 9002 as its uid and carries no description.
        server.store().table("channels").add(new HashMap<>(Map.of("kind_id", "16", "kind", "晨跑", "title", "晨跑", "uid", "9002")));
        // Replaces the cloud list in the store's first follows row, which this test treats as the
        // account logged in above. The single entry has a zero post count and no desc.
        server.store().table("follows").get(0).put("list",
                "{\"ibg_udid\":\"9002\",\"list\":[{\"id\":\"16\",\"kind\":\"huashuo_pd\",\"title\":\"晨跑\",\"cur_post_num\":\"0\"}]}");
        ListView list = channels(main());
        waitUntil(() -> titles(list).equals(List.of("晨跑")));
        waitUntil(() -> texts(rows(list).get(0)).equals(List.of("晨跑", "1", "0", "", "删除")));// its one follower, from the news
    }

    @Test
    public void aFollowedChannelWithoutTodaysCountIsListedThenTakesItsNews() throws Exception {
        logIn("9002", "阿芳");
        // This entry has a description but no cur_post_num, so today's count can only come from
        // the news request.
        server.store().table("follows").get(0).put("list",
                "{\"ibg_udid\":\"9002\",\"list\":[{\"id\":\"12\",\"kind\":\"huashuo_pd\",\"title\":\"美食\",\"desc\":\"吃在本地\"}]}");
        ListView list = channels(main());
        waitUntil(() -> titles(list).equals(List.of("美食")));
        waitUntil(() -> texts(rows(list).get(0)).contains("今天:2话题"));
    }

    @Test
    public void emptyAnswersAndACloudChannelWithoutAKindLeaveMyChannelsShown() throws Exception {
        logIn("9002", "阿芳");
        // The second entry has no kind field, yet both entries must still be listed.
        follows("9002").put("list", "{\"ibg_udid\":\"9002\",\"list\":[{\"id\":\"12\",\"kind\":\"huashuo_pd\",\"title\":\"美食\","
                + "\"cur_post_num\":\"0\"},{\"id\":\"16\",\"title\":\"跑步\",\"cur_post_num\":\"0\"}]}");
        AtomicInteger empty = new AtomicInteger();
        // Both overrides count their hits and answer with an empty body.
        server.route("pindao_init_tj", r -> {
            empty.incrementAndGet();
            return "";
        });
        server.route("pindao_news_user_pindaolist2", r -> {
            empty.incrementAndGet();
            return "";
        });
        ListView list = channels(main());
        // Waits until both empty answers were served.
        waitUntil(() -> empty.get() == 2);
        // Nothing signals that the empty answers were ignored, so the test gives their handling a
        // fixed time, then drains the main looper before checking that the list is unchanged.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("美食", "跑步"), titles(list));
    }

    @Test
    public void theCloudListReplacesMineOnlyWhenItsVersionDiffers() throws Exception {
        logIn("9002", "阿芳");
        // A local channel the cloud list does not contain, so the test can tell which list won.
        userDb("9002").save(new com.google.gson.Gson().fromJson("{\"id\":\"11\",\"kind\":\"huashuo_pd\",\"title\":\"本地生活\",\"cur_post_num\":\"0\"}", PindaoInfo.class));
        // commit() writes synchronously, so the version is in place before MainActivity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("9002", 0).edit().putInt("ver", 2).commit();
        ListView list = channels(main());
        // The expected outcome here is "no change", which cannot be polled for, so a fixed wait
        // stands in for the cloud answer arriving.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("本地生活"), titles(list));// the same version: mine stays
        RuntimeEnvironment.getApplication().getSharedPreferences("9002", 0).edit().putInt("ver", 1).commit();
        // The refresh event makes the tab compare versions again, now that the local one differs.
        EventBus.getDefault().post(new com.eltevio.dgc.entity.event.PindaoListEvent("pin_dao_refresh"));
        waitUntil(() -> titles(list).equals(List.of("美食")));// another version: the cloud's replaces mine
        // After the replacement, the stored version is the cloud's, 2.
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("9002", 0).getInt("ver", 0));
    }

    @Test
    public void aSwipedRowIsDeletedAndTheListUploaded() throws Exception {
        logIn("9002", "阿芳");
        ListView list = channels(main());
        waitUntil(() -> titles(list).size() == 1);
        View row = rows(list).get(0);
        HorizontalScrollView scroll = (HorizontalScrollView) row.findViewById(R.id.channel_hsv);
        View delete = row.findViewById(R.id.section_channel_delete_ll);
        // The row is measured and laid out at screen width so the delete button gets a real width.
        // Without that, widths stay 0 and scrolling by a fraction of the button would not move the
        // row.
        int width = com.ixmerel.tools.utils.ScreenUtils.getScreenWidth(row.getContext());
        row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, width, row.getMeasuredHeight());
        // Scrolls two thirds of the button's width; a 150-pixel button gives 100.
        scroll.scrollTo(delete.getWidth() * 2 / 3, 0);
        assertTrue(scroll.getScrollX() > 0);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 10, 0));// let go past half the button
        delete.performClick();
        // Deleting updates both the adapter and the local database at once, with no wait.
        assertEquals(List.of(), titles(list));
        assertEquals(List.of(), userDb("9002").findAll(PindaoInfo.class));
        EventBus.getDefault().post(new DynamicInfoEvent());// the next unread poll uploads the kept list
        // String.valueOf avoids a null pointer error if the list field is missing.
        waitUntil(() -> !String.valueOf(follows("9002").get("list")).contains("美食"));
        // With no channels left, the shortcuts item shows its empty-state block, and its button
        // passes an empty channel list.
        assertEquals(View.VISIBLE, header(list).findViewById(R.id.section_channel_zero_ll).getVisibility());
        header(list).findViewById(R.id.section_channel_zero_btn).performClick();
        assertEquals(0, ((List<?>) started((Activity) list.getContext(), PublicSectionActivity.class)
                .getSerializableExtra("pin_dao_list")).size());
    }

    @Test
    public void theShortcutsOpenTheirScreensAndTheFirstThreeNeedALogin() throws Exception {
        // A registered device with no user name counts as logged out for the shortcuts.
        TestServer.registerDevice(server, "d-13");
        AppPrefs.getInstance().setUserName(null);
        MainActivity main = main();
        View header = header(channels(main));
        // The first shortcut starts nothing and asks for a login in a dialog instead.
        header.findViewById(R.id.section_header_post).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登录后才能使用，现在登录吗？"));
        for (String shortcut : new String[]{"section_header_atme", "section_header_chat"}) {
            // Ids are looked up by their resource names, so one loop checks both login-gated
            // shortcuts.
            header.findViewById(main.getResources().getIdentifier(shortcut, "id", main.getPackageName())).performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // The next three shortcuts open their screens without a login.
        header.findViewById(R.id.section_header_recommend).performClick();
        started(main, RecommendActivity.class);
        header.findViewById(R.id.section_header_channel).performClick();
        assertNotNull(started(main, PublicSectionActivity.class).getSerializableExtra("pin_dao_list"));
        header.findViewById(R.id.section_header_life).performClick();
        started(main, LifeActivity.class);
        assertEquals(View.VISIBLE, header.findViewById(R.id.section_head_center_ll).getVisibility());// this build opens the life module

        // Logging in through prefs, with a feed count, a new-message flag and a chat count, takes
        // effect the next time the header is bound.
        AppPrefs.getInstance().setUserName("小明");
        AppPrefs.getInstance().setFeedCnt("3");
        AppPrefs.getInstance().setUmsgNew("1");
        AppPrefs.getInstance().setAllChartUdid(4);
        // Fetched again because the old view was bound while logged out.
        header = header(channels(main));
        assertEquals(View.VISIBLE, header.findViewById(R.id.indox_remind).getVisibility());
        // The chat badge shows the count set above, 4.
        assertEquals("4", ((TextView) header.findViewById(R.id.chat_remind)).getText().toString());
        header.findViewById(R.id.section_header_post).performClick();
        assertEquals("post_page", started(main, PostedNewActivity.class).getStringExtra("flag"));
        header.findViewById(R.id.section_header_atme).performClick();
        assertEquals("inbox_page", started(main, InboxMeActivity.class).getStringExtra("flag"));
        // Opening the inbox hides its badge on this same view and clears the feed count in prefs.
        assertEquals(View.GONE, header.findViewById(R.id.indox_remind).getVisibility());
        assertNull(AppPrefs.getInstance().getFeedCnt());
        header.findViewById(R.id.section_header_chat).performClick();
        started(main, FriendListActivity.class);
        // Opening the friend list hides the chat badge.
        assertEquals(View.GONE, header.findViewById(R.id.chat_remind).getVisibility());
    }

    @Test
    public void aChannelFollowedOnThePublicChannelsShowsInMyChannels() throws Exception {
        logIn("9001", "小李");
        // The coordinates the nearby page sorts by distance.
        AppPrefs.getInstance().setLongitude("116.40");// where I am
        AppPrefs.getInstance().setLatitude("39.90");
        MainActivity main = main();
        ListView list = channels(main);
        header(list).findViewById(R.id.section_header_channel).performClick();
        // start() is used instead of open() so the controller can pause the screen later.
        ActivityController<PublicSectionActivity> controller = start(PublicSectionActivity.class, started(main, PublicSectionActivity.class));
        ListView community = page(controller.get(), 1);
        waitUntil(() -> names(community).size() == 4);
        assertEquals(List.of("夜宵", "周末活动", "美食", "本地生活"), names(community));// the newest first
        // Skipping the header views plus one selects the second channel, 周末活动.
        View row = community.getAdapter().getView(community.getHeaderViewsCount() + 1, null, community);
        // Following is shown on the row and saved in the local database at once.
        row.findViewById(R.id.channel_gz_ly).performClick();
        assertEquals("已关注", ((TextView) row.findViewById(R.id.gz_text)).getText().toString());
        assertEquals("周末活动", userDb("9001").findAll(PindaoInfo.class).get(0).getTitle());

        ListView nearby = page(controller.get(), 2);
        waitUntil(() -> names(nearby).size() == 4);
        // The same four channels, ordered here by distance from the coordinates above.
        assertEquals(List.of("本地生活", "周末活动", "美食", "夜宵"), names(nearby));// the nearest first
        controller.pause();// back to my channels
        // Only the pause is needed for the channel tab to show the new follow.
        assertEquals(List.of("周末活动"), titles(list));
        EventBus.getDefault().post(new DynamicInfoEvent());
        // The follows row may not exist yet, so it is checked for null before its list is read.
        waitUntil(() -> follows("9001") != null && String.valueOf(follows("9001").get("list")).contains("周末活动"));
    }

    @Test
    public void aFailedRefreshOfTheNewChannelsLetsTheNextPageAppendAndAnEmptyPageChangesNothing() throws Exception {
        logIn("9001", "小李");
        MainActivity main = main();
        header(channels(main)).findViewById(R.id.section_header_channel).performClick();
        PublicSectionActivity screen = open(PublicSectionActivity.class, started(main, PublicSectionActivity.class));
        ListView community = page(screen, 1);
        waitUntil(() -> names(community).size() == 4);
        // The newest-channels fragment is the second one in the manager and handles refresh and
        // load-more itself.
        XListView.XListViewListener newest = (XListView.XListViewListener) screen.getSupportFragmentManager().getFragments().get(1);
        // A 500 status with an empty body makes the refresh fail.
        server.route("bbs_kinds_new2", r -> new AppServer.Reply(500, "text/plain", new byte[0]));
        // The count is taken first so the wait can see a new toast.
        int toasts = ShadowToast.shownToastCount();
        newest.onRefresh();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        server.route("bbs_kinds_new2", r -> "{\"ret\":true,\"list\":[{\"id\":\"16\",\"kind\":\"huashuo_pd\",\"title\":\"跑步\"}]}");
        // After the failed refresh, load-more still appends: the one channel it returns becomes
        // the fifth name.
        newest.onLoadMore();
        waitUntil(() -> names(community).size() == 5);
        assertEquals("跑步", names(community).get(4));
        server.route("bbs_kinds_new2", r -> "");
        newest.onLoadMore();
        // The footer is the last adapter item. It is held once and polled, so its text must change
        // in place.
        View footer = community.getAdapter().getView(community.getAdapter().getCount() - 1, null, community);
        waitUntil(() -> texts(footer).contains("服务器返回数据有误,无法解析"));
        // The empty answer only changes the footer text; the five names stay.
        assertEquals(5, names(community).size());
    }

    @Test
    public void aNewChannelWithItsLogoAndPlaceIsCreatedAndListed() throws Exception {
        logIn("9001", "小李");
        Robolectric.buildContentProvider(Gallery.class).create("media");
        MainActivity main = main();
        header(channels(main)).findViewById(R.id.section_header_channel).performClick();
        PublicSectionActivity screen = open(PublicSectionActivity.class, started(main, PublicSectionActivity.class));
        android.support.v4.app.Fragment create = screen.getSupportFragmentManager().getFragments().get(0);
        View form = create.getView();
        // The login prompt is hidden because a user is logged in.
        assertEquals(View.GONE, form.findViewById(R.id.create_login_ly).getVisibility());

        ((EditText) form.findViewById(R.id.create_pindao_name)).setText("");
        form.findViewById(R.id.create_btn).performClick();
        // An empty name is refused with a toast before anything is sent.
        assertEquals("频道名称（2 个字符以上）", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.create_pindao_logo).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File logo = MeTest.picture("logo.png", 0xff26a69a);
        Gallery.path = logo.getPath();
        // Robolectric does not deliver activity results, so the pick is fed to the fragment with
        // request code 2 and a gallery URI that Gallery answers with the file path.
        create.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The upload result is stored only in this private field, so the test reads it by
        // reflection and polls until it is set.
        java.lang.reflect.Field uploaded = create.getClass().getDeclaredField("uploadedImageId");
        uploaded.setAccessible(true);
        waitUntil(() -> {
            try {
                return uploaded.get(create) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The images table grows to 11 rows, and the new one at index 10 belongs to uid 9001.
        assertEquals(11, server.store().table("images").size());
        assertEquals("9001", server.store().table("images").get(10).get("uid"));

        form.findViewById(R.id.create_pindao_loc).performClick();
        Intent place = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(LocationSelectActivity.class.getName(), place.getComponent().getClassName());
        ((selnotia.global.SelnotiaApplication) screen.getApplication()).setExtra("loc_addr", "北海公园");
        ((selnotia.global.SelnotiaApplication) screen.getApplication()).setExtra("gps_lng", 116.38);
        ((selnotia.global.SelnotiaApplication) screen.getApplication()).setExtra("gps_lat", 39.93);
        LocationSelectActivity select = open(LocationSelectActivity.class, place);
        select.findViewById(R.id.location_confirm).performClick();
        // Confirming returns result code 88. It is passed to the form as both request and result
        // code, and the form shows the chosen address.
        assertEquals(88, shadowOf(select).getResultCode());
        create.onActivityResult(88, 88, shadowOf(select).getResultIntent());
        assertEquals("北海公园", ((TextView) form.findViewById(R.id.create_loc_text2)).getText().toString());

        ((EditText) form.findViewById(R.id.create_pindao_name)).setText("湖边跑步");
        ((EditText) form.findViewById(R.id.create_pindao_jj)).setText("每天早上沿着湖边跑五公里");
        form.findViewById(R.id.create_btn).performClick();
        waitUntil(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
        // The store holds four channels before this, as the refused-name test checks, so the new
        // one is at index 4.
        Map<String, Object> channel = server.store().table("channels").get(4);
        assertEquals(List.of("湖边跑步", "9001", "北海公园", 116.38), List.of(channel.get("kind"), channel.get("uid"),
                channel.get("loc_addr"), channel.get("gps_lng")));
        assertNotNull(channel.get("img_id"));
        ListView community = page(screen, 1);
        ((com.ixmerel.tools.widget.listview.XListView.XListViewListener) screen.getSupportFragmentManager().getFragments().get(1)).onRefresh();
        waitUntil(() -> names(community).size() == 5 && names(community).get(0).equals("湖边跑步"));
    }

    @Test
    public void aLogoUploadAnsweredWithoutJsonSaysItFailed() throws Exception {
        logIn("9001", "小李");
        Robolectric.buildContentProvider(Gallery.class).create("media");
        Gallery.path = MeTest.picture("logo.png", 0xff26a69a).getPath();
        // The upload route answers with HTML instead of JSON.
        server.route("comm_up_img", r -> "<html>busy</html>");
        // The screen is opened with a bare intent, without going through the tab.
        PublicSectionActivity screen = open(PublicSectionActivity.class, new Intent());
        android.support.v4.app.Fragment create = screen.getSupportFragmentManager().getFragments().get(0);
        create.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        waitUntil(() -> "频道图标上传失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theNewChannelFormStopsHearingLoginsOnceClosed() {
        // Built directly and destroyed in the test itself, so it is not recorded in opened.
        ActivityController<PublicSectionActivity> controller = Robolectric.buildActivity(PublicSectionActivity.class).setup();
        android.support.v4.app.Fragment create = controller.get().getSupportFragmentManager().getFragments().get(0);
        // The form fragment is registered on the default bus while the screen is alive and is no
        // longer registered after destroy.
        assertTrue(EventBus.getDefault().isRegistered(create));
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(create));
    }

    @Test
    public void theServerRefusesAChannelWithoutAName() throws Exception {
        // Calls the create endpoint over HTTP, bypassing the form's own check. main() runs first
        // so a session id exists for the URL.
        String host = RuntimeEnvironment.getApplication().getString(R.string.shop_service_host);
        logIn("9001", "小李");
        main();
        // The name parameter is %20, a single space, which the server must treat as empty.
        String answer = new String(new java.net.URL(host + "create_huashuo_pd?uid=9001&s_id=" + AppPrefs.getInstance().getSid()
                + "&name=%20").openStream().readAllBytes(), "UTF-8");
        assertTrue(answer, answer.contains("频道名称不能为空"));
        // The refused request adds no channel, so the count stays at the seeded four.
        assertEquals(4, server.store().table("channels").size());
    }

    @Test
    public void aSearchFindsAChannelByName() throws Exception {
        logIn("9001", "小李");
        MainActivity main = main();
        header(channels(main)).findViewById(R.id.section_header_channel).performClick();
        PublicSectionActivity screen = open(PublicSectionActivity.class, started(main, PublicSectionActivity.class));
        page(screen, 1);
        screen.findViewById(R.id.custom_title_layout).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SectionSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // Built from the intent the title bar started for a result.
        SectionSearchActivity searching = open(SectionSearchActivity.class, search.intent);
        ((EditText) searching.findViewById(R.id.search_key)).setText("夜");
        searching.findViewById(R.id.search_btn).performClick();
        ListView found = (ListView) searching.findViewById(R.id.list);
        waitUntil(() -> names(found).equals(List.of("夜宵")));
        // The only match, 夜宵, opens its page with kind_id 15.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertEquals("15", started(searching, SectionMainActivity.class).getStringExtra("kind_id"));
    }

    @Test
    public void aChannelsPageShowsItsWaterfallWithPraiseShareAndCollectAndFollows() throws Exception {
        logIn("9002", "阿芳");
        ListView list = channels(main());
        waitUntil(() -> titles(list).size() == 1);
        // 本地生活, as the post page opens it
        SectionMainActivity page = open(SectionMainActivity.class, new Intent().setClassName("selnotia.imgtop", SectionMainActivity.class.getName())
                .putExtra("from", "lbbs_post_view_activity").putExtra("kind_id", "11").putExtra("kind_name", "本地生活"));
        ListView tags = (ListView) page.findViewById(R.id.section_main_tags);
        // The tags list gets an adapter only when the channel info has arrived, so the description
        // is checked after this.
        waitUntil(() -> tags.getAdapter() != null);
        assertEquals("身边的新鲜事", ((TextView) page.findViewById(R.id.section_main_desc)).getText().toString());
        View tag = tags.getAdapter().getView(0, null, tags);
        assertEquals("周六广场义卖活动", ((TextView) tag.findViewById(R.id.posts_tag_tv)).getText().toString());
        tag.performClick();
        // The tag passes the post as a serializable simpleInfo whose id is 503.
        assertEquals("503", ((com.eltevio.dgc.entity.api.PostsSimpleInfo) started(page, LbbsPostViewActivity.class)
                .getSerializableExtra("simpleInfo")).getPost_id());
        android.widget.GridView subs = (android.widget.GridView) page.findViewById(R.id.section_main_subs);
        View sub = subs.getAdapter().getView(0, null, subs);
        assertEquals("周末活动", ((TextView) sub.findViewById(R.id.sub_section_item_tv)).getText().toString());
        sub.performClick();
        // A sub-channel cell opens another SectionMainActivity for kind 14.
        assertEquals("14", started(page, SectionMainActivity.class).getStringExtra("kind_id"));

        XMultiListView waterfall = (XMultiListView) page.findViewById(R.id.x_multi_list_view);
        waitUntil(() -> waterfall.getAdapter().getCount() == 3);// the header, a row of two posts with pictures, the footer
        // Each item holds a pair of posts; child 0 is the first post.
        ViewGroup pair = (ViewGroup) waterfall.getAdapter().getView(1, null, waterfall);
        View post = pair.getChildAt(0);
        assertTrue(texts(post).contains("周六广场义卖活动"));
        // A long press opens the post's action menu.
        post.performLongClick();
        assertEquals(View.VISIBLE, post.findViewById(R.id.water_fall_item_operate_ll).getVisibility());
        post.findViewById(R.id.water_fall_item_operate_good_ll).performClick();
        // A praise raises the count from 1 to 2 and adds a praise row for uid 9002.
        waitUntil(() -> "2".equals(((TextView) post.findViewById(R.id.water_fall_item_operate_good_tv)).getText().toString()));
        assertEquals("9002", server.store().table("praises").get(0).get("uid"));
        post.findViewById(R.id.water_fall_item_operate_collection_iv).performClick();
        // A collect adds one row to the acts table and confirms with a toast.
        waitUntil(() -> server.store().table("acts").size() == 1);
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        post.findViewById(R.id.water_fall_item_operate_share_iv).performClick();
        // Sharing opens a dialog titled 分享到.
        assertEquals("分享到", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        post.findViewById(R.id.water_fall_item_operate_good_ll).performClick();// a praise taken back
        waitUntil(() -> server.store().table("praises").isEmpty()
                && "1".equals(((TextView) post.findViewById(R.id.water_fall_item_operate_good_tv)).getText().toString()));
        server.store().table("praises").add(new HashMap<>(Map.of("post_id", "503", "uid", "9002", "time", 1L)));// from elsewhere
        // The server already has a praise from this uid, so it refuses, the toast says so and the
        // count stays at 1.
        post.findViewById(R.id.water_fall_item_operate_good_ll).performClick();// the server refuses a second praise
        waitUntil(() -> "点赞失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", ((TextView) post.findViewById(R.id.water_fall_item_operate_good_tv)).getText().toString());
        post.performClick();// the first tap closes the menu
        assertNull(shadowOf(page).getNextStartedActivity());
        post.performClick();
        // The second tap opens the post, now with its id as a plain string extra.
        assertEquals("503", started(page, LbbsPostViewActivity.class).getStringExtra("post_id"));

        page.findViewById(R.id.section_main_pic_post).performClick();
        Intent pic = started(page, PicPostActivity.class);
        // The picture post carries the channel id and an activity_action of 2.
        assertEquals(List.of("11", 2), List.of(pic.getStringExtra("kind_id"), pic.getIntExtra("activity_action", 0)));
        page.findViewById(R.id.section_main_text_post).performClick();
        Intent text = started(page, LbbsNewPostActivity.class);
        assertEquals(List.of("11", "本地生活"), List.of(text.getStringExtra("kind_id"), text.getStringExtra("kind")));

        TextView follow = (TextView) page.findViewById(R.id.section_main_follow);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        assertEquals("已关注", follow.getText().toString());
        // Following takes effect in my channels within the click, with no wait, and is shown after
        // 美食.
        assertEquals(List.of("美食", "本地生活"), titles(list));// my channels hear of it
        follow.performClick();
        assertEquals(List.of("美食"), titles(list));
    }

    @Test
    public void aSubChannelWithoutALogoShowsNoneInTheCellItIsHanded() throws Exception {
        logIn("9002", "阿芳");
        // A sub-channel of 11 with a logo, so the grid gets a second cell that shows an image.
        server.store().table("channels").add(new HashMap<>(Map.of("kind_id", "16", "kind", "亲子", "title", "亲子", "img_id", "ch2",
                "parent_id", "11", "uid", "9001")));
        SectionMainActivity page = open(SectionMainActivity.class, new Intent().setClassName("selnotia.imgtop", SectionMainActivity.class.getName())
                .putExtra("kind_id", "11").putExtra("kind_name", "本地生活"));
        android.widget.GridView subs = (android.widget.GridView) page.findViewById(R.id.section_main_subs);
        waitUntil(() -> subs.getAdapter() != null && subs.getAdapter().getCount() == 2);
        View cell = subs.getAdapter().getView(1, null, subs);
        android.widget.ImageView logo = (android.widget.ImageView) cell.findViewById(R.id.sub_section_item_riv);
        // Waits until that logo has loaded into the cell.
        waitUntil(() -> logo.getDrawable() != null);// 亲子's logo
        // Passing the used cell as convertView makes it be bound again for 周末活动, which has no
        // logo, so the image must be cleared.
        subs.getAdapter().getView(0, cell, subs);// as the grid recycles it for 周末活动
        assertEquals("周末活动", ((TextView) cell.findViewById(R.id.sub_section_item_tv)).getText().toString());
        assertNull(logo.getDrawable());
    }

    @Test
    public void aPraiseAndACollectAnsweredAfterTheListChangedMarkOnlyTheirOwnPost() throws Exception {
        logIn("9002", "阿芳");
        // The latch holds both answers for up to 10 seconds, so the praise and collect stay
        // unanswered while the list changes.
        java.util.concurrent.CountDownLatch answer = new java.util.concurrent.CountDownLatch(1);
        for (String path : new String[]{"bbs_praise_add", "bbs_act_add"}) {
            server.route(path, r -> {
                answer.await(10, java.util.concurrent.TimeUnit.SECONDS);
                return AppServer.result(true, "");
            });
        }
        SectionMainActivity page = open(SectionMainActivity.class, new Intent().setClassName("selnotia.imgtop", SectionMainActivity.class.getName())
                .putExtra("kind_id", "11").putExtra("kind_name", "本地生活"));
        XMultiListView waterfall = (XMultiListView) page.findViewById(R.id.x_multi_list_view);
        waitUntil(() -> waterfall.getAdapter().getCount() == 3);
        View post = ((ViewGroup) waterfall.getAdapter().getView(1, null, waterfall)).getChildAt(0);// 周六广场义卖活动
        post.performLongClick();
        post.findViewById(R.id.water_fall_item_operate_good_ll).performClick();
        // Both requests are now waiting on the latch.
        post.findViewById(R.id.water_fall_item_operate_collection_iv).performClick();

        // A copy of the first post with a new id and a later create_time, so the refresh lists it
        // first.
        Map<String, Object> newer = new HashMap<>(server.store().table("posts").get(0));// someone posts meanwhile
        newer.putAll(Map.of("post_id", "509", "subject", "湖边晨跑", "praise_num", 0L, "create_time", 1765400000L));
        server.store().table("posts").add(newer);
        ((XMultiListView.XListViewListener) page.getSupportFragmentManager().findFragmentById(R.id.section_main_posts)).onRefresh();
        // Three posts make two rows, one full and one with a single post, so the count is a
        // header, two rows and a footer: 4.
        waitUntil(() -> waterfall.getAdapter().getCount() == 4);
        // Released only after the list changed, so both answers arrive for items that have moved.
        answer.countDown();
        waitUntil(() -> ShadowToast.showedToast("点赞成功") && ShadowToast.showedToast("收藏成功"));

        View first = ((ViewGroup) waterfall.getAdapter().getView(1, null, waterfall)).getChildAt(0);
        assertTrue(texts(first).contains("湖边晨跑"));
        // The praise answer did not reach the new first post: its count stays at 0.
        assertEquals("0", ((TextView) first.findViewById(R.id.water_fall_item_operate_good_tv)).getText().toString());
        int toasts = ShadowToast.shownToastCount();
        // A new collect on it must succeed, which means it was not marked as collected.
        first.findViewById(R.id.water_fall_item_operate_collection_iv).performClick();// not yet collected: collects
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChannelWithoutPinnedTopicsOrSubChannelsShowsAndAnEmptyPostsAnswerSaysSo() throws Exception {
        TestServer.registerDevice(server, "d-13");
        // The info has no tags or sub-channels, and the posts answer is empty.
        server.route("pindao_info", r -> "{\"ret\":true,\"kind_id\":\"16\",\"kind\":\"跑步\",\"desc\":\"每天早上跑步\"}");
        server.route("img_bbs_posts", r -> "");
        SectionMainActivity page = open(SectionMainActivity.class, new Intent().setClassName("selnotia.imgtop", SectionMainActivity.class.getName())
                .putExtra("kind_id", "16"));
        ListView tags = (ListView) page.findViewById(R.id.section_main_tags);
        waitUntil(() -> tags.getAdapter() != null);
        assertEquals("每天早上跑步", ((TextView) page.findViewById(R.id.section_main_desc)).getText().toString());
        // With no sub-channels, the grid is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.section_main_subs).getVisibility());
        XMultiListView waterfall = (XMultiListView) page.findViewById(R.id.x_multi_list_view);
        View footer = waterfall.getAdapter().getView(waterfall.getAdapter().getCount() - 1, null, waterfall);
        // The empty posts answer shows as a parse error in the waterfall's footer.
        waitUntil(() -> texts(footer).contains("服务器返回数据有误,无法解析"));
    }

    @Test
    public void thePicturePostNeedsALogin() throws Exception {
        // A device without a login, so the picture post sends the user to the login screen with a
        // toast.
        TestServer.registerDevice(server, "d-13");
        SectionMainActivity page = open(SectionMainActivity.class, new Intent().setClassName("selnotia.imgtop", SectionMainActivity.class.getName())
                .putExtra("kind_id", "12"));
        page.findViewById(R.id.section_main_pic_post).performClick();
        started(page, UserLoginActivity.class);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void atMeListsTheRepliesAndPraisesOfMyPostsAndOpensThePost() throws Exception {
        logIn("9001", "小李");
        // A reply to post 501 whose content holds an image marker.
        server.store().table("replies").add(new HashMap<>(Map.of("reply_id", "604", "post_id", "501", "uid", "9003",
                "user_name", "老王", "tx_id", "img4", "content", "看这张[img:1234]", "create_time", 1765395000L)));
        MainActivity main = main();
        header(channels(main)).findViewById(R.id.section_header_atme).performClick();
        InboxMeActivity inbox = open(InboxMeActivity.class, started(main, InboxMeActivity.class));
        ListView list = (ListView) inbox.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() == 6);// the header, four trends, the footer
        View newest = list.getAdapter().getView(1, null, list);
        // Items 0, 2 and 3 are the name, the action text, and the content with the image marker
        // shown as [图片].
        assertEquals(List.of("老王", "回复了你的话题", "看这张[图片]"), List.of(texts(newest).get(0), texts(newest).get(2), texts(newest).get(3)));
        // The newest trend shows its image block; the last of the four, at index 4, hides it and
        // opens post 503.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.trend_img_ly).getVisibility());
        newest.performClick();
        assertEquals("501", started(inbox, LbbsPostViewActivity.class).getStringExtra("post_id"));
        View last = list.getAdapter().getView(4, null, list);
        assertEquals(View.GONE, last.findViewById(R.id.trend_img_ly).getVisibility());
        last.performClick();
        assertEquals("503", started(inbox, LbbsPostViewActivity.class).getStringExtra("post_id"));
    }

    @Test
    public void recommendationsAreTheChannelsINotFollowAndOpenThem() throws Exception {
        logIn("9002", "阿芳");
        MainActivity main = main();
        header(channels(main)).findViewById(R.id.section_header_recommend).performClick();
        RecommendActivity recommend = open(RecommendActivity.class, started(main, RecommendActivity.class));
        ListView list = (ListView) recommend.findViewById(R.id.list);
        // Three items, whose first is 本地生活, the one seeded channel this user does not follow.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(List.of("本地生活", "0", "2", "身边的新鲜事"), texts(row));
        list.performItemClick(row, 0, 0);
        Intent intent = started(recommend, SectionMainActivity.class);
        // The row's channel id and name are passed on to the channel page.
        assertEquals(List.of("11", "本地生活"), List.of(intent.getStringExtra("kind_id"), intent.getStringExtra("kind_name")));
    }

    /** The gallery's media store: the picked picture's file */
    public static class Gallery extends ContentProvider {
        /**
         * Static and shared by every instance, so a test sets it before the picked URI is queried;
         * the last value stays for later tests.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
