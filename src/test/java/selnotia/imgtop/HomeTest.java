package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static selnotia.imgtop.TestServer.texts;
import static selnotia.imgtop.TestServer.waitUntil;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.fragment.HomeFragment;
import com.eltevio.dgc.fragment.PostsCollectionFragment;
import com.eltevio.dgc.fragment.posts.ActPostsFragment;
import com.eltevio.dgc.fragment.posts.HomeHotFragment;
import com.eltevio.dgc.fragment.posts.HotAudiosFragment;
import com.eltevio.dgc.fragment.posts.NewPostsFragment;
import com.eltevio.dgc.fragment.posts.TabPostsFragment;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.widget.ScrollingTabs;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/** The 首页 tab of MainActivity: its channel tabs and the post lists they hold, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private AppServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        AppPrefs.getInstance().setUdid("u-test");// a registered device
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HomeFragment home() {
        return (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private ViewGroup tabs() {
        return (ViewGroup) ((ScrollingTabs) activity.findViewById(R.id.scrolling_tabs)).getChildAt(0);
    }

    /** Taps the tab with that name and waits for its page. */
    private <T extends Fragment> T openTab(String name, Class<T> type) throws InterruptedException {
        for (int i = 0; i < tabs().getChildCount(); i++) {
            if (texts(tabs().getChildAt(i)).contains(name)) {
                tabs().getChildAt(i).performClick();
            }
        }
        waitUntil(() -> page(type) != null && page(type).getView() != null);
        return page(type);
    }

    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : home().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getUserVisibleHint()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The rows a list shows, as their texts joined. */
    private static String rows(Fragment page) throws InterruptedException {
        ListView list = findList(page.getView());
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2 && list.getChildCount() > 2);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getFirstVisiblePosition() + i;
            if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()) {
                rows.append(String.join(" ", texts(list.getChildAt(i)))).append('\n');
            }
        }
        return rows.toString();
    }

    private static ListView findList(View view) {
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
    public void tabsAreTheDefaultsThenTheServersNavigation() throws Exception {
        List<String> names = texts(tabs());
        assertEquals(List.of("热点", "最新回复", "语音", "图片", "活动"), names.subList(0, 5));
        waitUntil(() -> tabs().getChildCount() == 7);
        assertEquals(List.of("热点", "最新回复", "语音", "图片", "活动", "本地生活", "美食"), texts(tabs()));
    }

    @Test
    public void hotTabListsTheHottestPostsFirst() throws Exception {
        String rows = rows(page(HomeHotFragment.class));
        assertTrue(rows, rows.indexOf("新开的面馆") < rows.indexOf("周末去哪儿玩"));
    }
}
