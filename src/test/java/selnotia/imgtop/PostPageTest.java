package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnotia.imgtop.TestServer.texts;
import static selnotia.imgtop.TestServer.waitUntil;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.fragment.HomeFragment;
import com.eltevio.dgc.fragment.posts.HomeHotFragment;
import com.eltevio.dgc.util.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import selnotia.lbbs.LbbsPostViewActivity;
import server.AppServer;

/** The post page (LbbsPostViewActivity), opened as the home lists open it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PostPageTest {

    private AppServer server;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        server.store().table("devices").add(new java.util.HashMap<>(Map.of("udid", "u-test", "safe_md5", "m-test")));
        AppPrefs.getInstance().setUdid("u-test");// a registered device
        AppPrefs.getInstance().setSafeMd5("m-test");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs the test user in, as the login screen leaves it. */
    static void logIn() {
        AppPrefs.getInstance().setUserName("测试者");
    }

    /** Taps the row of the 热点 list that shows the subject and opens the post page with the intent it starts. */
    private LbbsPostViewActivity openFromHotList(String subject) throws InterruptedException {
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().getFragments().get(0);
        Fragment hot = null;
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeHotFragment) {
                hot = f;
            }
        }
        ListView list = findList(hot.getView());
        waitUntil(() -> list.getChildCount() > 2);
        View row = null;
        for (int i = list.getHeaderViewsCount(); row == null && i < list.getCount() - list.getFooterViewsCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (texts(view).contains(subject)) {
                row = view;
            }
        }
        clickFirstClickable(row);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LbbsPostViewActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    static void clickFirstClickable(View view) {
        if (view.hasOnClickListeners()) {
            view.performClick();
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).hasOnClickListeners()) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewGroup) {
                clickFirstClickable(group.getChildAt(i));
                return;
            }
        }
    }

    /** Starts the post page with the intent and waits for the post and its first replies. */
    static LbbsPostViewActivity open(Intent intent) throws InterruptedException {
        LbbsPostViewActivity page = Robolectric.buildActivity(LbbsPostViewActivity.class, intent).setup().get();
        waitUntil(() -> !((TextView) page.findViewById(R.id.post_support_num)).getText().toString().isEmpty()
                && texts(page.findViewById(R.id.post_content)).size() > 0
                && !texts(page.findViewById(R.id.post_more_replies)).contains("加载中..."));
        return page;
    }

    static LbbsPostViewActivity openPost(String postId) throws InterruptedException {
        Intent intent = new Intent();
        intent.setClassName("selnotia.imgtop", LbbsPostViewActivity.class.getName());
        intent.putExtra("post_id", postId);
        return open(intent);
    }

    /** The texts of each reply row, as the list draws them. */
    static List<String> floors(LbbsPostViewActivity page) {
        ListView list = (ListView) page.findViewById(R.id.post_list);
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));// the sub-reply list is set a moment later
            row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            row.layout(0, 0, 720, row.getMeasuredHeight());
            rows.add(String.join(" ", texts(row)));
        }
        return rows;
    }

    /** The texts of the post above the replies. */
    static List<String> header(LbbsPostViewActivity page) {
        ListView list = (ListView) page.findViewById(R.id.post_list);
        return texts(list.getAdapter().getView(0, null, list));
    }

    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private Map<String, Object> post(String id) {
        for (Map<String, Object> post : server.store().table("posts")) {
            if (id.equals(post.get("post_id"))) {
                return post;
            }
        }
        return null;
    }

    @Test
    public void aTapOnTheHotListOpensThePostWithItsReplies() throws Exception {
        LbbsPostViewActivity page = openFromHotList("周六广场义卖活动");
        List<String> header = header(page);
        assertTrue(header.toString(), header.contains("周六广场义卖活动") && header.contains("欢迎大家来参加") && header.contains("小李"));
        assertTrue(header.toString(), header.contains("共1人赞过该帖") && header.contains("评论 2"));
        List<String> floors = floors(page);
        assertEquals(2, floors.size());
        assertTrue(floors.get(0), floors.get(0).contains("老王") && floors.get(0).contains("几点开始？") && floors.get(0).contains("1楼"));
        assertTrue(floors.get(0), floors.get(0).contains("小李：九点"));
        assertTrue(floors.get(1), floors.get(1).contains("我带些旧书去"));
    }

    @Test
    public void aTextReplyIsHeldByTheServerShownAndCountedInTheLists() throws Exception {
        logIn();
        LbbsPostViewActivity page = openPost("501");
        page.findViewById(R.id.post_comment_input).performClick();
        View widget = page.findViewById(R.id.reply_widget);
        assertEquals(View.VISIBLE, widget.getVisibility());
        ((selnotia.lbbs.ReplyInputLayout) widget).contentInput.setText("我也想去");
        page.findViewById(R.id.reply_send_btn).performClick();
        waitUntil(() -> floors(page).size() == 2);
        assertTrue(floors(page).get(1), floors(page).get(1).contains("我也想去") && floors(page).get(1).contains("2楼"));
        assertEquals(2L, post("501").get("reply_num"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void praiseOnThePostCountsAndTogglesBack() throws Exception {
        logIn();
        LbbsPostViewActivity page = openPost("502");
        TextView count = (TextView) page.findViewById(R.id.post_support_num);
        assertEquals("共5人赞过该帖", count.getText().toString());
        page.findViewById(R.id.post_zan_ll).performClick();
        waitUntil(() -> "共6人赞过该帖".equals(count.getText().toString()));
        assertEquals(6L, post("502").get("praise_num"));
        assertEquals(1, server.store().table("praises").size());

        page.findViewById(R.id.post_zan_ll).performClick();
        waitUntil(() -> "共5人赞过该帖".equals(count.getText().toString()));
        assertEquals(5L, post("502").get("praise_num"));
        assertEquals(0, server.store().table("praises").size());
    }

    @Test
    public void favouriteFromTheMoreMenuIsStoredAndRemoved() throws Exception {
        logIn();
        LbbsPostViewActivity page = openPost("502");
        page.findViewById(R.id.post_title_more).performClick();
        View menu = shadowOf(page.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("收藏", ((TextView) menu.findViewById(R.id.menu_collect)).getText().toString());
        menu.findViewById(R.id.menu_collect).performClick();
        waitUntil(() -> server.store().table("acts").size() == 1);
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        page.findViewById(R.id.post_title_more).performClick();
        menu = shadowOf(page.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("取消收藏", ((TextView) menu.findViewById(R.id.menu_collect)).getText().toString());
        menu.findViewById(R.id.menu_collect).performClick();
        waitUntil(() -> server.store().table("acts").isEmpty());
    }
}
