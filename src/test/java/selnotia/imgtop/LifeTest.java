/*
 * Checks the life screen's categories and the shop screens they lead to, against a fresh AppServer
 * with device 8101 and a stored GPS position next to shop 201. A click records an Intent on the
 * shadow application; nextStarted takes it from the queue and open builds the target activity from
 * it. Rows are read by building every adapter position and keeping those with a shop_name view,
 * with their texts joined by '|' so that the shop name is the part before the first bar. addShops
 * adds shops to the server's store under its lock, each 0.001° further east, to test paging and
 * distance order.
 */
package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnotia.imgtop.TestServer.texts;
import static selnotia.imgtop.TestServer.waitUntil;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.eltevio.dgc.activity.life.LifeActivity;

import selnotia.basic.BDShopsActivity;
import selnotia.basic.PlanActivity;
import selnotia.basic.SetMyPosActivity;
import selnotia.basic.ShopListActivity;
import selnotia.basic.ShopMapActivity;
import selnotia.basic.ShopServiceActivity;
import selnotia.db.LocalDb;
import selnotia.global.SelnotiaApplication;
import server.AppServer;

/**
 * The life screen and the shop screens it leads to: the categories, the shops for a keyword by distance
 * with paging and my position, setting my position on the map, and the map search for nearby shops.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.registerDevice(server, "8101");
        // The position is stored in LocalDb before any screen opens, so every shop list starts
        // from it.
        LocalDb db = new LocalDb(app);
        db.setValue("gps_lng", "113.3250", "");// next to the noodle shop (201)
        db.setValue("gps_lat", "23.1295", "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Drains the started-activity queue until an intent for that class appears; intents for other
     * screens are dropped, and an empty queue fails the assertion.
     */
    private Intent nextStarted(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !screen.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("started " + screen.getSimpleName(), intent);
        return intent;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so its views are
        // ready on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The null check in the loop condition gives an empty list while no adapter is set.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Positions without a shop_name view, such as a footer, are skipped.
            if (row.findViewById(R.id.shop_name) != null) {
                rows.add(String.join("|", texts(row)));
            }
        }
        return rows;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (String row : rows(list)) {
            // The name is everything before the first '|'; a row with no '|' makes indexOf return
            // -1 and substring throw.
            names.add(row.substring(0, row.indexOf('|')));
        }
        return names;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** the shop list of the life screen's 美食, once its first page is shown */
    private ShopListActivity foodShops() throws Exception {
        LifeActivity life = open(LifeActivity.class, new Intent(app, LifeActivity.class));
        // Item 0 is 美食; its click starts ShopListActivity, which is then built from that intent.
        shadowOf((ListView) life.findViewById(R.id.life_list)).performItemClick(0);
        ShopListActivity shops = open(ShopListActivity.class, nextStarted(ShopListActivity.class));
        ListView list = shops.findViewById(R.id.list);
        // The adapter is set once the first page has arrived.
        waitUntil(() -> list.getAdapter() != null);
        return shops;
    }

    private void addShops(int count, String keyword) {
        // Uses the store's lock, the same lock the paging test takes when it removes a shop.
        synchronized (server.store()) {
            for (int i = 0; i < count; i++) {
                // Shop i gets id "30"+i and lies 0.001·(i+1)° east of the stored position at the
                // same latitude, so shop 0 is 0.001° away and shop 9 is 0.010° away.
                Map<String, Object> shop = new HashMap<>(Map.of("shop_id", "30" + i, "name", keyword + i,
                        "notice", "", "address", "路" + i, "phone", "0208889000" + i, "service", "",
                        "img_id", "0", "keywords", keyword, "gps_lng", 113.3250 + 0.001 * (i + 1), "gps_lat", 23.1295));
                server.store().table("shops").add(shop);
            }
        }
    }

    @Test
    public void lifeListsTheCategoriesWhichOpenTheirShopsAndThePlanEntryOpensThePlansUnlocked() {
        LifeActivity life = open(LifeActivity.class, new Intent(app, LifeActivity.class));
        ListView list = life.findViewById(R.id.life_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
        }
        // Four categories followed by the plan entry 日程.
        assertEquals("[美食, 鲜花, 便利店, 家政, 日程]", rows.toString());

        shadowOf(list).performItemClick(1);
        Intent shops = nextStarted(ShopListActivity.class);
        assertEquals("鲜花", shops.getStringExtra("title"));
        // The category passes its title, its search keywords and a logo resource on to the shop
        // list.
        assertEquals("花店 鲜花", shops.getStringExtra("keywords"));
        assertEquals(R.drawable.life_img_default, shops.getIntExtra("logo_id", 0));

        shadowOf(list).performItemClick(4);
        // The plan entry at position 4 opens PlanActivity with unlock set to true.
        assertTrue(nextStarted(PlanActivity.class).getBooleanExtra("unlock", false));
    }

    @Test
    public void aCategoryListsItsShopsNearestFirstAndAShopOpensItsMenu() throws Exception {
        ShopListActivity shops = foodShops();
        ListView list = shops.findViewById(R.id.list);

        // Ordered by distance from 113.3250,23.1295, which lies next to shop 201.
        assertEquals("[老王面馆, 川湘饭店, 兰州拉面]", names(list).toString());
        String first = rows(list).get(0);
        assertTrue(first, first.contains("米|手工拉面，满20元起送") && first.endsWith("@天河路100号"));
        // With no known address, the label shows the shortened coordinates.
        assertEquals("未知地点(113.325,23.13)", text(shops, R.id.gps_info_text));

        shadowOf(list).performItemClick(1);
        Intent menu = nextStarted(ShopServiceActivity.class);
        // Row 1 is 川湘饭店, and its id, keywords and distance text go to the menu screen.
        assertEquals("205", menu.getStringExtra("shop_id"));
        assertEquals("面馆 饭店", menu.getStringExtra("keywords"));
        assertTrue(menu.getStringExtra("distance"), menu.getStringExtra("distance").endsWith("米"));
    }

    @Test
    public void theListLoadsPagesOfNineAsItScrollsAndRefreshesFromTheTop() throws Exception {
        addShops(10, "面馆");// 13 shops for 美食 in all
        ShopListActivity shops = foodShops();
        ListView list = shops.findViewById(R.id.list);
        // The first page holds nine of the thirteen shops.
        assertEquals(9, rows(list).size());

        ListAdapter firstPage = list.getAdapter();
        list.setSelection(8);// scrolled to the end of the page: the next one is asked for
        // The first page's adapter is kept so that a different adapter instance marks the arrival
        // of the second page.
        waitUntil(() -> list.getAdapter() != firstPage);
        assertEquals(13, rows(list).size());
        List<String> names = names(list);
        assertEquals("老王面馆", names.get(0));
        assertEquals("兰州拉面", names.get(9));// the second page goes on from the first
        // Thirteen distinct names show that no shop is repeated across the page boundary.
        assertEquals(13, names.stream().distinct().count());

        synchronized (server.store()) {
            // Removes 老王面馆 (id 201), leaving twelve shops.
            server.store().table("shops").removeIf(shop -> "201".equals(shop.get("shop_id")));
        }
        shops.findViewById(R.id.refresh_list).performClick();
        // After the refresh the list is back to a single page of nine, and the removed shop is
        // gone.
        waitUntil(() -> rows(list).size() == 9 && !names(list).contains("老王面馆"));
    }

    @Test
    public void aPositionSetOnTheMapComesBackToTheListAndReordersIt() throws Exception {
        ShopListActivity shops = foodShops();
        ListView list = shops.findViewById(R.id.list);
        shops.findViewById(R.id.gps_info).performClick();
        // The position screen is started for a result and carries the current longitude.
        Intent start = shadowOf(shops).getNextStartedActivityForResult().intent;
        assertEquals(SetMyPosActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(113.325, start.getDoubleExtra("gps_lng", 0), 1e-9);

        SetMyPosActivity pos = open(SetMyPosActivity.class, start);
        View map = pos.findViewById(R.id.bmapView);
        // The touch point is computed from the map's width, so the map must be laid out first.
        waitUntil(() -> map.getWidth() > 0);
        // The map is taken to span 0.02° across its width, with the same scale vertically; on a
        // map 400 px wide, 0.007° is 140 px left of the centre.
        float x = map.getWidth() / 2f - 0.007f / 0.02f * map.getWidth();// 0.007° west of the centre
        float y = map.getHeight() / 2f + 0.0025f / 0.02f * map.getWidth();// 0.0025° south
        // A down and an up at the same point make a tap on the map.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The first press of mod_btn only changes its label to 确定; the second press finishes the
        // screen with the result.
        pos.findViewById(R.id.mod_btn).performClick();
        assertEquals("确定", text(pos, R.id.mod_btn));
        assertFalse(pos.isFinishing());
        pos.findViewById(R.id.mod_btn).performClick();

        assertTrue(pos.isFinishing());
        Intent result = shadowOf(pos).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(pos).getResultCode());
        // 113.325 − 0.007 = 113.318 and 23.1295 − 0.0025 = 23.127, checked to within 1e-4.
        assertEquals(113.318, result.getDoubleExtra("gps_lng", 0), 1e-4);
        assertEquals(23.127, result.getDoubleExtra("gps_lat", 0), 1e-4);
        // The new position is also written to LocalDb and to the application's extras.
        LocalDb db = new LocalDb(app);
        assertEquals(113.318, Double.parseDouble(db.getValue("gps_lng")), 1e-4);
        assertEquals(23.127, Double.parseDouble(db.getValue("gps_lat")), 1e-4);
        assertEquals(113.318, (Double) ((SelnotiaApplication) app).getExtra("gps_lng"), 1e-4);
        assertNull(result.getStringExtra("loc_addr"));

        // receiveResult hands the result back to the shop list, as the framework would on return.
        shadowOf(shops).receiveResult(start, shadowOf(pos).getResultCode(), result);
        assertEquals("未知地点(113.318,23.127)", text(shops, R.id.gps_info_text));
        // Refreshing the position reorders the list by distance from the new point.
        shops.findViewById(R.id.refresh_gps).performClick();
        waitUntil(() -> names(list).get(0).equals("兰州拉面"));// now next to it
        assertEquals("[兰州拉面, 老王面馆, 川湘饭店]", names(list).toString());
    }

    @Test
    public void anEmptyStoredPositionShowsAsAnUnknownPlace() throws Exception {
        LocalDb db = new LocalDb(app);
        // Empty strings for both coordinates are shown as 0.0,0.0.
        db.setValue("gps_lng", "", "");
        db.setValue("gps_lat", "", "");
        ShopListActivity shops = open(ShopListActivity.class, new Intent(app, ShopListActivity.class)
                .putExtra("title", "美食").putExtra("keywords", "面馆"));
        ListView list = shops.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("未知地点(0.0,0.0)", text(shops, R.id.gps_info_text));
    }

    @Test
    public void aListThatCannotLoadSaysSoAndItsRetryLoadsIt() throws Exception {
        // The server is stopped first, so the first load fails and the failure panel load_result
        // is shown.
        server.stop();
        new LocalDb(app).setValue("gps_lng", "113.3000", "");// no shop within 1000 m
        ShopListActivity shops = open(ShopListActivity.class, new Intent(app, ShopListActivity.class)
                .putExtra("title", "美食").putExtra("keywords", "面馆"));
        waitUntil(() -> shops.findViewById(R.id.load_result).getVisibility() == View.VISIBLE);
        assertTrue(text(shops, R.id.ret_info).startsWith("加载失败"));

        // The field is replaced, so tearDown stops this new server.
        server = TestServer.start();
        shops.findViewById(R.id.refresh).performClick();
        ListView list = shops.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        // No shop lies within 1000 m, yet the list still shows the two 面馆 shops, and the no-nearby
        // entry becomes visible.
        assertEquals("[兰州拉面, 老王面馆]", names(list).toString());
        assertEquals(View.GONE, shops.findViewById(R.id.load_result).getVisibility());
        View noNearby = shops.findViewById(R.id.no_nearby_shops);
        assertEquals(View.VISIBLE, noNearby.getVisibility());
        noNearby.performClick();// 附近没有商家: the map search
        nextStarted(BDShopsActivity.class);
    }

    @Test
    public void theMapSearchListsTheShopsNearMeForAChipOrATypedKeywordAndCallsOrMapsOne() throws Exception {
        // The keyword holds ';'-separated chips, and the first chip becomes the search text.
        BDShopsActivity map = open(BDShopsActivity.class, new Intent(app, BDShopsActivity.class)
                .putExtra("keyword", "花店;面馆").putExtra("city", "广州"));
        assertEquals("花店", text(map, R.id.search_key));
        ViewGroup chips = map.findViewById(R.id.search_list);
        assertEquals("[花店, 面馆]", texts(chips).toString());

        // Chip 1 is 面馆; tapping it searches for it and puts it in the search box.
        chips.getChildAt(1).performClick();
        ListView list = map.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("面馆", text(map, R.id.search_key));
        List<String> rows = rows(list);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("老王面馆|") && rows.get(0).contains("@天河路100号|电话：02088880001"));
        assertTrue(rows.get(1), rows.get(1).startsWith("兰州拉面|"));

        ((TextView) map.findViewById(R.id.search_key)).setText(" 便利店 饭店 ");
        map.findViewById(R.id.search_text).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1 && rows(list).get(0).startsWith("川湘饭店"));// the shop 1.4 km away is not

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.view_map).performClick();
        Intent shopMap = nextStarted(ShopMapActivity.class);
        // A map-search result carries shop_id "0" together with its own name and coordinates, and
        // the city comes from the screen's intent.
        assertEquals("0", shopMap.getStringExtra("shop_id"));
        assertEquals("川湘饭店", shopMap.getStringExtra("shop_name"));
        assertEquals(113.3290, shopMap.getDoubleExtra("gps_lng", 0), 1e-9);
        assertEquals(23.1330, shopMap.getDoubleExtra("gps_lat", 0), 1e-9);
        assertEquals("广州", shopMap.getStringExtra("city"));

        row.findViewById(R.id.take_phone).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call button starts ACTION_CALL with a tel: URI for the shop's phone.
        assertEquals("tel:02088880005", call.getDataString());
    }

    @Test
    public void anEmptyKeywordOpensTheMapSearchWithoutChipsAndAFailedSearchSaysSo() throws Exception {
        // A keyword of only ";" gives no chips, so the tips are hidden and the search box stays
        // empty.
        BDShopsActivity map = open(BDShopsActivity.class, new Intent(app, BDShopsActivity.class).putExtra("keyword", ";"));
        assertEquals(View.GONE, map.findViewById(R.id.search_tips).getVisibility());
        assertEquals("", text(map, R.id.search_key));

        // With the server stopped, the search fails and shows the 搜索失败！ toast.
        server.stop();
        map.findViewById(R.id.search_img).performClick();
        waitUntil(() -> "搜索失败！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
