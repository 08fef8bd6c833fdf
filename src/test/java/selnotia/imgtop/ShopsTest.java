/*
 * Covers shops, orders and shop chat end to end in Robolectric against a local AppServer. login()
 * signs user 9001 in over HTTP and writes the answer into LocalDb, so screens start as if already
 * logged in. Screens are then built from the intents earlier screens started, and the tests wait
 * on adapters, toasts, finishing or store rows before comparing rendered list rows with the
 * server's tables. Chat is checked three ways: HttpImActivity reading through the server,
 * SelnotiaMsgService holding a connection that shows up in msg_clients, and UdpImActivity. Further
 * tests check that closed screens and a destroyed service end their threads and receivers, and
 * that PkgCodec and MsgCodec frame a single message.
 */
package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnotia.imgtop.AccountTest.dialogButton;
import static selnotia.imgtop.TestServer.findList;
import static selnotia.imgtop.TestServer.texts;
import static selnotia.imgtop.TestServer.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selnotia.basic.HttpImActivity;
import selnotia.basic.ImActivity;
import selnotia.basic.MyOrderActivity;
import selnotia.basic.MyOrderInfoActivity;
import selnotia.basic.ShopInfoActivity;
import selnotia.basic.ShopMapActivity;
import selnotia.basic.ShopServiceActivity;
import selnotia.basic.ShuijiSubmitActivity;
import selnotia.basic.UdpImActivity;
import selnotia.basic.UserBindShopActivity;
import selnotia.basic.UserShopActivity;
import selnotia.codec.MsgCodec;
import selnotia.codec.PkgCodec;
import selnotia.db.LocalDb;
import selnotia.http.HttpUtil;
import selnotia.tcp.SelnotiaMsgService;
import server.AppServer;

/**
 * Shops, orders and chat with a shop: my shops, the service menu and ordering, my orders and an order,
 * the shop page and its map, binding a shop account, and chat over HTTP, the TCP service and UDP; each
 * against the stand-in server and its message peers.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

    private AppServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created per test over the app context. login() writes to it and the assertions read it back.
     */
    private LocalDb db;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        db = new LocalDb(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** user 9001 logged in as UserLoginActivity leaves it, standing next to the noodle shop */
    private void login() throws Exception {
        // Logs in over HTTP and copies the answer into the LocalDb keys a logged-in screen reads,
        // so no login screen has to run.
        JSONObject user = HttpUtil.postForJson(app.getString(R.string.shop_service_host) + "login_auto",
                "user", "13800000001", "pwd", "123456");
        db.setValue("user-phone", user.getString("phone"), "");
        db.setValue("user-name", user.getString("user_name"), "");
        db.setValue("user-pwd", "123456", "");
        db.setValue("session_id", user.getString("session_id"), "");
        db.setValue("ibg_udid", user.getString("phone_uid"), "");
        db.setValue("safe_md5", user.getString("safe_md5"), "");
        db.setValue("login_phone", user.getString("phone_uid"), "");
        // A fixed stored position lets shop lists compute distances.
        db.setValue("gps_lng", "113.3250", "");
        db.setValue("gps_lat", "23.1295", "");
    }

    /**
     * Builds whatever activity the intent's component names. An unknown class becomes an
     * AssertionError through classOf.
     */
    private <T extends Activity> T open(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) classOf(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Drains the application's started-activity queue until an intent for the given class turns
     * up. Intents for other screens, or with no component, are discarded on the way, and running
     * out fails the test with the class's simple name.
     */
    private Intent nextStarted(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !screen.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("started " + screen.getSimpleName(), intent);
        return intent;
    }

    /**
     * Renders each adapter row with getView and joins its texts with "|". A missing adapter gives
     * an empty list.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    private List<Map<String, Object>> table(String name) {
        // Copies the table while holding the store's monitor, so the test iterates a snapshot
        // while server threads may add rows.
        synchronized (server.store()) {
            return new ArrayList<>(server.store().table(name));
        }
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** the shop page as the menu's shop header opens it, once it has loaded */
    private ShopInfoActivity shopPage(String shopId) throws Exception {
        ShopServiceActivity menu = open(new Intent(app, ShopServiceActivity.class).putExtra("shop_id", shopId));
        waitUntil(() -> !text(menu, R.id.shop_name).startsWith("商家(ID:"));// the header from shop_info
        menu.findViewById(R.id.shop_info).performClick();
        // The header click starts ShopInfoActivity, which is built from that intent. The loading
        // view turning GONE marks the page's data as loaded.
        ShopInfoActivity page = open(nextStarted(ShopInfoActivity.class));
        waitUntil(() -> page.findViewById(R.id.loading).getVisibility() == View.GONE);
        return page;
    }

    /** the message service, started with the intent a screen sends once the device's udid is known */
    private ServiceController<SelnotiaMsgService> messageService() throws Exception {
        // Takes the next started service intent, which must be for user 9001, and runs the service
        // with it until it has registered with the server.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("9001", start.getStringExtra("phone_uid"));
        ServiceController<SelnotiaMsgService> service = Robolectric.buildService(SelnotiaMsgService.class, start)
                .create().startCommand(0, 1);
        waitUntil(() -> !table("msg_clients").isEmpty());// its keepalive names the user of the connection
        return service;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Chat history is rendered with loadDataWithBaseURL, so the last loaded data is the
     * conversation HTML.
     */
    private static String webText(Activity chat) {
        return shadowOf((WebView) chat.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    /** the live threads of the given classes (a screen's or the message service's own threads) */
    private static List<Thread> threads(String... types) {
        // Keeps live threads whose class name matches exactly. Callers compare lists taken before
        // and after, to find the threads a component started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && Arrays.asList(types).contains(t.getClass().getName()))
                .collect(Collectors.toList());
    }

    @Test
    public void myShopsListsTheUsersShopsNearestFirstAndOpensTheMenu() throws Exception {
        login();
        Intent start = new Intent().setClassName(app, "selnotia.basic.UserShopActivity")// as the 我 tab's card row
                .putExtra("udid", "9001").putExtra("user_start", true);
        UserShopActivity shops = open(start);
        ListView list = shops.getListView();
        waitUntil(() -> list.getAdapter() != null);

        List<String> rows = rows(list);
        // Two shops for this user, nearer first. The first row carries the address after "@".
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("老王面馆|") && rows.get(0).contains("@天河路100号"));
        assertTrue(rows.get(1), rows.get(1).startsWith("社区便利店|"));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.like_img).getVisibility());// collected
        // The distance is shown in metres.
        assertTrue(((TextView) first.findViewById(R.id.DistanceText)).getText().toString().endsWith("米"));

        shadowOf(list).performItemClick(0);
        Intent menu = nextStarted(ShopServiceActivity.class);
        // Clicking the first row opens the menu for shop 201 and passes a distance along.
        assertEquals("201", menu.getStringExtra("shop_id"));
        assertNotNull(menu.getStringExtra("distance"));
    }

    @Test
    public void myShopsWithAnEmptyStoredPositionShowAnUnknownPlace() throws Exception {
        login();
        db.setValue("gps_lng", "", "");
        db.setValue("gps_lat", "", "");
        UserShopActivity shops = open(new Intent(app, UserShopActivity.class).putExtra("udid", "9001").putExtra("user_start", true));
        ListView list = shops.getListView();
        waitUntil(() -> list.getAdapter() != null);
        // Empty stored coordinates still load both shops, and the header falls back to the unknown
        // place at 0.0,0.0.
        assertEquals(2, rows(list).size());
        assertEquals("未知地点(0.0,0.0)", text(shops, R.id.gps_info_text));
    }

    @Test
    public void anOrderPlacedThroughTheMenuShowsInMyOrdersWithItsLines() throws Exception {
        login();
        // Every shop field comes in as an extra, the way the shop list passes them.
        ShopServiceActivity menu = open(new Intent(app, ShopServiceActivity.class).putExtra("shop_id", "201")
                .putExtra("shop_name", "老王面馆").putExtra("img_id", "151").putExtra("distance", "60米")
                .putExtra("shop_notice", "手工拉面，满20元起送").putExtra("shop_phone", "02088880001").putExtra("shop_address", "天河路100号"));
        ListView list = (ListView) menu.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertEquals(10 + 1, list.getAdapter().getCount());// a page of 10 and the footer
        // First item 5 with 6 visible out of 11 reaches the end and asks for the next page. The
        // store holds 12 items, so the count becomes 12 plus the footer.
        menu.onScroll(list, 5, 6, 11);// to the end: the next page
        waitUntil(() -> list.getAdapter().getCount() == 12 + 1);

        // Item 0 is chosen through its dialog. Two plus clicks give a quantity of 2, which confirm
        // applies.
        shadowOf(list).performItemClick(0);// 牛肉拉面 ×2 in its dialog
        View plus = dialogButton("+");
        plus.performClick();
        plus.performClick();
        dialogButton("确定").performClick();
        // Idles the main looper so the dialog's change reaches the adapter before rows are
        // rendered again.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getAdapter().getView(2, null, list);// 炸酱面 ×1 on its row
        // A plus on its own row adds one of item 2 without a dialog.
        row.findViewById(R.id.plus).performClick();
        assertEquals("2", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.number)).getText().toString());

        menu.findViewById(R.id.buyIt).performClick();
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The total is 2 × 12 + 1 × 11 = 35.0, matching the line prices checked later.
        assertTrue(texts(form).toString(), texts(form).contains("牛肉拉面 ×2\n炸酱面 ×1\n合计：￥35.0"));
        type(form, R.id.receiver_name, "小李");
        type(form, R.id.receiver_phone, "13800000001");
        type(form, R.id.receiver_address, "天河路1号");
        dialogButton("下单").performClick();
        // The menu finishes once the server accepts the order.
        waitUntil(menu::isFinishing);

        Intent placed = nextStarted(MyOrderInfoActivity.class);
        // The last store row is the order just placed, and its id must be the one passed to the
        // info screen.
        Map<String, Object> order = table("orders").get(table("orders").size() - 1);
        assertEquals(String.valueOf(order.get("order_id")), placed.getStringExtra("order_id"));
        assertEquals(35.0, order.get("money"));
        assertEquals("9001", order.get("phone_uid"));
        assertEquals("天河路1号", db.getValue("p-user-address"));// the receiver is kept for next time

        MyOrderInfoActivity info = open(placed);
        ListView lines = (ListView) info.findViewById(R.id.list);
        waitUntil(() -> lines.getAdapter() != null);
        // Each line shows unit price and quantity, then its subtotal: 24.0 and 11.0.
        assertEquals(List.of("牛肉拉面(￥12/碗 ×2)|￥24.0", "炸酱面(￥11/碗 ×1)|￥11.0"), rows(lines));
        assertEquals("[已接受]", ((TextView) info.findViewById(R.id.status)).getText().toString());

        MyOrderActivity mine = open(new Intent(app, MyOrderActivity.class).putExtra("user_start", true));
        ListView orders = (ListView) mine.findViewById(R.id.list);
        waitUntil(() -> orders.getAdapter() != null);
        List<String> orderRows = rows(orders);
        assertEquals(2, orderRows.size());
        // My orders lists the new order first, then the order the store held before.
        assertTrue(orderRows.get(0), orderRows.get(0).startsWith("老王面馆(￥35.0)|[已接受]|"));
        assertTrue(orderRows.get(1), orderRows.get(1).startsWith("老王面馆(￥24.0)|[未处理]|2025-12-"));
    }

    @Test
    public void anItemPricedWithoutANumberLeavesTheItemsAfterItInTheOrder() throws Exception {
        login();
        synchronized (server.store()) {
            // Service 301 gets a price that is not a number, set under the store's monitor.
            server.store().table("services").stream().filter(s -> "301".equals(s.get("service_id"))).findFirst().get().put("price", "时价");
        }
        ShopServiceActivity menu = open(new Intent(app, ShopServiceActivity.class).putExtra("shop_id", "201").putExtra("shop_name", "老王面馆"));
        ListView list = (ListView) menu.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.plus).performClick();// 牛肉拉面, ￥时价/碗
        list.getAdapter().getView(2, null, list).findViewById(R.id.plus).performClick();// 炸酱面
        menu.findViewById(R.id.buyIt).performClick();
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The unparsable item still appears once but adds nothing, so the total is 11.0 from the
        // second item alone, and that item is not dropped.
        assertTrue(texts(form).toString(), texts(form).contains("牛肉拉面 ×1\n炸酱面 ×1\n合计：￥11.0"));
    }

    @Test
    public void theShopPageOpensFromTheMenuHeaderCollectsAndShares() throws Exception {
        login();
        ShopInfoActivity page = shopPage("202");
        assertEquals("阿芳花店", text(page, R.id.ShopName));
        assertEquals("02088880002", text(page, R.id.ShopPhone));
        assertTrue(db.getValue("shop_info:202").contains("体育东路8号"));// kept for the next visit

        // The like icon toggles. The first confirm adds a shop_collects row for shop 202 and user
        // 9001, and the second removes it.
        page.findViewById(R.id.ilike_img).performClick();
        dialogButton("确定").performClick();
        waitUntil(() -> "收藏商家成功！".equals(toast()));
        assertTrue(table("shop_collects").toString().contains("{shop_id=202, phone_uid=9001}"));
        page.findViewById(R.id.ilike_img).performClick();// now it cancels
        dialogButton("确定").performClick();
        waitUntil(() -> "取消收藏商家成功！".equals(toast()));
        assertFalse(table("shop_collects").toString().contains("shop_id=202"));

        page.findViewById(R.id.inner_share_btn).performClick();
        // The share button shows a dialog titled for choosing where to share.
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("分享到", shadowOf(share).getTitle().toString());
    }

    @Test
    public void callsAreFreeThreeTimesAndTheTrialKeepsMessagesAndCommentsClosed() throws Exception {
        login();
        ShopInfoActivity page = shopPage("201");
        // Clears earlier intents so that only this loop's starts are counted.
        shadowOf(app).clearNextStartedActivities();
        // Four presses against a limit of three. The first three start ACTION_CALL on the shop's
        // number, and the fourth only shows the limit toast.
        for (int i = 0; i < 4; i++) {
            page.findViewById(R.id.take_phone).performClick();
        }
        int calls = 0;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            calls += Intent.ACTION_CALL.equals(started.getAction()) && "tel:02088880001".equals(started.getDataString()) ? 1 : 0;
        }
        assertEquals(3, calls);
        assertEquals("对不起！本版本只免费提供3次呼叫商家的服务。", toast());
        // in_phone_logs goes from 1 to 5: one row per press, the refused fourth included.
        waitUntil(() -> table("in_phone_logs").size() == 1 + 4);// every call is reported

        // In this version the chat and comment buttons only toast, and no activity starts.
        page.findViewById(R.id.im).performClick();
        assertEquals("试用版不支持和商家私信！", toast());
        page.findViewById(R.id.buy).performClick();
        assertEquals("试用版不能发布商家评论！", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theMapTakesItsCallersShopAndSendsAPositionCorrection() throws Exception {
        login();
        ShopInfoActivity page = shopPage("201");
        page.findViewById(R.id.map_view).performClick();
        ShopMapActivity map = open(nextStarted(ShopMapActivity.class));
        MapView mapView = (MapView) map.findViewById(R.id.bmapView);
        // The map centre, in microdegrees, lies on the shop's position within 1.
        assertEquals(113324500, mapView.getMapCenter().getLongitudeE6(), 1);// on the shop
        assertEquals(23129100, mapView.getMapCenter().getLatitudeE6(), 1);
        Button mod = (Button) map.findViewById(R.id.mod_btn);
        mod.performClick();// my position becomes the shop's
        // After correcting, the centre moves to the stored user longitude, 113.3250.
        assertEquals(113325000, mapView.getMapCenter().getLongitudeE6(), 1);
        // While a correction is pending the button reads save. It returns to its first label once
        // the server has stored the correction.
        assertEquals("保存", mod.getText().toString());
        mod.performClick();
        waitUntil(() -> "纠错".equals(mod.getText().toString()));
        Map<String, Object> fix = table("shop_gps_mods").get(0);
        assertEquals("201", fix.get("shop_id"));// from the keywords ShopInfoActivity sends
        assertEquals("老王面馆", fix.get("name"));
        assertEquals("113.325", fix.get("new_lng"));
        assertEquals("9001", fix.get("phone_uid"));
    }

    @Test
    public void aShopCommentIsPostedBehindTheTrialCheck() throws Exception {
        login();
        // Keywords carry the shop id as JSON, the way the shop page passes it.
        ShuijiSubmitActivity post = open(new Intent(app, ShuijiSubmitActivity.class)
                .putExtra("local_address", "天河路100号").putExtra("keywords", "{\"shop_id\":\"201\"}"));
        post.findViewById(R.id.submit_btn).performClick();
        // An empty comment is refused on the device before any request.
        assertEquals("评论不能为空！", toast());
        type(post.getWindow().getDecorView(), R.id.content, "面很筋道");
        post.findViewById(R.id.submit_btn).performClick();
        // After typing, the screen posts the comment and finishes once the server accepts it.
        waitUntil(post::isFinishing);
        assertEquals("面很筋道", table("shop_comments").get(0).get("content"));
    }

    @Test
    public void myOrdersComePageByPageReloadOnAnOrderNoticeAndTakeTheAnswerOfAnOrder() throws Exception {
        login();
        // Adds 24 orders for user 9001, with money 10 + id mod 7, so the list needs more than one
        // page.
        for (int id = 2001; id <= 2024; id++) {
            server.store().table("orders").add(order(id, 10 + id % 7));
        }
        MyOrderActivity mine = open(new Intent(app, MyOrderActivity.class).putExtra("user_start", true));
        ListView list = (ListView) mine.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        // The first page holds 20 orders.
        assertEquals(20, list.getAdapter().getCount());
        // First 15 with 5 visible out of 20 reaches the end and loads the next page: 24 added plus
        // the one already stored make 25.
        mine.onScroll(list, 15, 5, 20);
        waitUntil(() -> list.getAdapter().getCount() == 25);
        assertTrue(rows(list).get(24).startsWith("老王面馆(￥24.0)|[未处理]"));// the seed's, once
        mine.onScroll(list, 20, 5, 25);// a short page was the last
        shadowOf(Looper.getMainLooper()).idle();
        // The short page was the last, so scrolling again adds nothing and the count stays 25.
        assertEquals(25, list.getAdapter().getCount());

        server.store().table("orders").add(order(2030, 99));
        app.sendBroadcast(new Intent("android.intent.action.shop-client-order-notice"));
        // A new order and the notice broadcast reload from the first page: back to 20 rows with
        // the 99.0 order on top.
        waitUntil(() -> list.getAdapter().getCount() == 20 && rows(list).get(0).startsWith("老王面馆(￥99.0)"));

        shadowOf(list).performItemClick(1);
        Intent asked = nextStarted(MyOrderInfoActivity.class);
        assertEquals("2024", asked.getStringExtra("order_id"));
        // Index 24 of the store table is order 2024, after the one stored row and 2001 to 2023.
        Map<String, Object> answered = server.store().table("orders").get(24);// refused by the shop meanwhile
        answered.put("reply", true);
        answered.put("refuse", true);
        answered.put("reply_time", 1765310000L);
        MyOrderInfoActivity info = open(asked);
        waitUntil(() -> "[已拒绝]".equals(text(info, R.id.status)));
        // The info screen's result carries reply and refuse. Passing it to the list screen
        // relabels row 1 as refused.
        Intent result = shadowOf(info).getResultIntent();
        assertTrue(result.getBooleanExtra("reply", false) && result.getBooleanExtra("refuse", false));
        shadowOf(mine).receiveResult(asked, 0, result);
        assertTrue(rows(list).get(1).contains("|[已拒绝]|"));
    }

    @Test
    public void aClosedMyOrdersScreenNoLongerTakesOrderNotices() throws Exception {
        login();
        ActivityController<MyOrderActivity> mine = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(app, MyOrderActivity.class).putExtra("user_start", true)).setup();
        ListView list = (ListView) mine.get().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        // After destroy the order-notice broadcast is sent, and no receiver may still be
        // registered for its action.
        mine.pause().stop().destroy();
        app.sendBroadcast(new Intent("android.intent.action.shop-client-order-notice"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("android.intent.action.shop-client-order-notice")).isEmpty());
    }

    /**
     * Builds an order row in the store's column layout, unanswered and with no lines. save_time
     * rises with id, so a larger id is later.
     */
    private static Map<String, Object> order(int id, double money) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("order_id", id);
        order.put("shop_id", "201");
        order.put("phone_uid", "9001");
        order.put("user", "小李");
        order.put("phone", "13800000001");
        order.put("address", "天河路1号");
        order.put("money", money);
        order.put("save_time", 1765300000L + id);
        order.put("reply", false);
        order.put("refuse", false);
        order.put("reply_time", 0);
        order.put("list", List.of());
        return order;
    }

    @Test
    public void aShopAccountIsBoundWithItsPassword() throws Exception {
        login();
        UserBindShopActivity bind = open(new Intent(app, UserBindShopActivity.class));
        type(bind.getWindow().getDecorView(), R.id.user, "201");
        type(bind.getWindow().getDecorView(), R.id.pwd, "654321");
        bind.findViewById(R.id.bind_btn).performClick();
        waitUntil(() -> bind.findViewById(R.id.load_result).getVisibility() == View.VISIBLE);
        // A wrong password shows the failure reason on the same screen.
        assertEquals("绑定失败！原因:商铺帐号或密码错误", text(bind, R.id.ret_info));

        type(bind.getWindow().getDecorView(), R.id.pwd, "123456");
        // The retry button resends with the corrected password. Success finishes with bind_success
        // true and a shop_binds row for shop 201 and user 9001.
        bind.findViewById(R.id.refresh).performClick();// 重试
        waitUntil(bind::isFinishing);
        assertTrue(shadowOf(bind).getResultIntent().getBooleanExtra("bind_success", false));
        assertEquals("201", table("shop_binds").get(0).get("shop_id"));
        assertEquals("9001", table("shop_binds").get(0).get("uid"));
    }

    @Test
    public void aMessageTypedInTheHttpChatReachesTheShopAndItsAnswerShows() throws Exception {
        login();
        shopPage("201");// whose 私信 opens the chat with the shop's id, were it not the trial version
        // Clears started services so that messageService() takes the one the chat screen starts.
        shadowOf(app).clearStartedServices();
        HttpImActivity chat = open(new Intent(app, HttpImActivity.class).putExtra("shop_id", "201"));
        messageService();
        ListView list = (ListView) chat.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        // The chat opens with two stored messages, each row as sender, an empty middle text, then
        // the message.
        assertEquals(List.of("小李:||今天营业吗？", "老王面馆:||营业的，欢迎光临"), rows(list));

        type(chat.getWindow().getDecorView(), R.id.editMsg, "有牛肉面吗");
        chat.findViewById(R.id.sendMsg).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 4);// mine, then the shop's answer through the service
        assertEquals(List.of("小李:||有牛肉面吗", "老王面馆:||您好，老王面馆已收到您的消息：“有牛肉面吗”"), rows(list).subList(2, 4));
        // The sent message is stored on the server as coming from the user.
        assertTrue(table("shop_msgs").toString().contains("from=user, msg=有牛肉面吗"));
    }

    @Test
    public void theMessageServiceBringsOrderNoticesAndShopMessagesAndCarriesTheChat() throws Exception {
        login();
        MyOrderActivity mine = open(new Intent(app, MyOrderActivity.class).putExtra("user_start", true));
        ServiceController<SelnotiaMsgService> service = messageService();
        String host = app.getString(R.string.shop_service_host);
        // Places an order for shop 202 straight over HTTP, and the refusal of it reaches the phone
        // as a notification.
        JSONObject placed = HttpUtil.postForJson(host + "phone_user_order_add", "s_id", db.getValue("session_id"),
                "shop_id", "202", "phone_uid", "9001", "user", "小李", "phone", "13800000001", "address", "天河路1号",
                "services", "[{\"service_id\":\"322\",\"number\":1}]");
        waitUntil(() -> !notifications().isEmpty());
        Notification notice = notifications().get(0);
        assertEquals("订单状态提醒", notice.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notice.extras.getString(Notification.EXTRA_TEXT).contains("阿芳花店”拒绝了您的￥25.0订单"));// under its lowest order
        // The notification's PendingIntent opens the info screen of the order just placed.
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MyOrderInfoActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(placed.getString("order_id"), opens.getStringExtra("order_id"));
        ListView orders = (ListView) mine.findViewById(R.id.list);
        waitUntil(() -> rows(orders).get(0).startsWith("阿芳花店(￥25.0)|[已拒绝]"));// the notice reloaded my orders

        // A user message saved through the server draws the shop's answer as a second
        // notification, which opens the chat.
        HttpUtil.postForJson(host + "save_im_msg", "s_id", db.getValue("session_id"),
                "json_info", "{\"msg\":\"有玫瑰吗\",\"shop_id\":\"202\",\"phone_uid\":\"9001\",\"from\":\"user\"}");
        waitUntil(() -> notifications().size() == 2);
        Notification message = notifications().get(1);
        assertEquals("商家信息", message.extras.getString(Notification.EXTRA_TITLE));
        ImActivity chat = open(shadowOf(message.contentIntent).getSavedIntent());
        assertTrue(webText(chat).contains("您好，阿芳花店已收到您的消息：“有玫瑰吗”"));

        type(chat.getWindow().getDecorView(), R.id.editMsg, "几点关门");
        chat.findViewById(R.id.sendMsg).performClick();
        // The sent text shows in the history at once, before the service has carried it.
        assertTrue(webText(chat).contains("几点关门["));
        Intent send = shadowOf(app).getNextStartedService();
        while (send.getStringExtra("op") == null) {// the screen's own start intent came first
            send = shadowOf(app).getNextStartedService();
        }
        assertEquals("shop_im_send", send.getStringExtra("op"));
        service.withIntent(send).startCommand(0, 2);// to the running service
        waitUntil(() -> webText(chat).contains("您好，阿芳花店已收到您的消息：“几点关门”"));
        assertTrue(table("shop_msgs").toString().contains("from=user, msg=几点关门"));
    }

    @Test
    public void aShopMessageArrivingWhileTheUserTypesLeavesWhatHeTyped() throws Exception {
        login();
        db.saveMessage("202", "9001", "有玫瑰吗", "user", "", "");
        // The chat starts with one user message already kept in LocalDb.
        ImActivity chat = open(new Intent(app, ImActivity.class).putExtra("shop_id", "202").putExtra("phone_uid", "9001"));
        type(chat.getWindow().getDecorView(), R.id.editMsg, "几点");
        db.saveMessage("202", "9001", "有的", "shop", "", "");// as the message service keeps it and tells the open chat
        app.sendBroadcast(new Intent("com.selnotia.user.shop_im_msg").putExtra("shop_id", "202").putExtra("phone_uid", "9001"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webText(chat).contains("有的"));
        // The broadcast redraws the history but keeps what was typed in the edit box.
        assertEquals("几点", text(chat, R.id.editMsg));
        type(chat.getWindow().getDecorView(), R.id.editMsg, "几点关门");
        chat.findViewById(R.id.sendMsg).performClick();
        // Sending still works afterwards and clears the box.
        assertEquals("", text(chat, R.id.editMsg));// sent
    }

    @Test
    public void theMessageServiceConnectsAgainAfterTheServerDroppedItsConnection() throws Exception {
        ServiceController<SelnotiaMsgService> service = Robolectric.buildService(SelnotiaMsgService.class,
                new Intent(app, SelnotiaMsgService.class).putExtra("phone_uid", "9001")).create().startCommand(0, 1);
        waitUntil(() -> table("msg_clients").toString().contains("phone_uid=9001"));
        server.stop();// the connection drops, and the server is back
        server = TestServer.start();
        int id = 2;
        for (String msg : new String[]{"在吗", "几点关门"}) {// the first write can still leave on the dropped connection
            service.withIntent(new Intent(app, SelnotiaMsgService.class).putExtra("op", "shop_im_send").putExtra("json",
                    "{\"kind\":\"shop_im\",\"msg\":\"" + msg + "\",\"shop_id\":\"201\",\"phone_uid\":\"9001\",\"to\":\"client\"}")).startCommand(0, id++);
            // Spaces the two sends so the second is written after the service has had time to
            // connect again.
            Thread.sleep(200);
        }
        // Only the second message is required to arrive.
        waitUntil(() -> table("shop_msgs").toString().contains("from=user, msg=几点关门"));
        service.destroy();
    }

    @Test
    public void aDestroyedMessageServiceEndsItsThreads() throws Exception {
        String connect = SelnotiaMsgService.class.getName() + "$ConnectThread", recv = SelnotiaMsgService.class.getName() + "$RecvThread";
        List<Thread> before = threads(connect, recv);
        ServiceController<SelnotiaMsgService> service = Robolectric.buildService(SelnotiaMsgService.class,
                new Intent(app, SelnotiaMsgService.class).putExtra("phone_uid", "9001")).create().startCommand(0, 1);
        waitUntil(() -> table("msg_clients").toString().contains("phone_uid=9001"));
        List<Thread> started = threads(connect, recv);
        started.removeAll(before);
        // Exactly two new threads, one connect and one receive, start with the service, and
        // destroy must end both.
        assertEquals(2, started.size());
        service.destroy();
        waitUntil(() -> started.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void afterALoginTheRunningServiceNamesTheUserAtOnceSoTheShopsMessagesReachHim() throws Exception {
        ServiceController<SelnotiaMsgService> service = Robolectric.buildService(SelnotiaMsgService.class,
                new Intent(app, SelnotiaMsgService.class).putExtra("phone_uid", "8101")).create().startCommand(0, 1);// the device's, at the start
        waitUntil(() -> table("msg_clients").toString().contains("phone_uid=8101"));
        login();
        shadowOf(app).clearStartedServices();
        open(new Intent(app, MyOrderActivity.class).putExtra("user_start", true));
        // The intent the screen sends after login is handed to the running service, which then
        // registers as user 9001.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        waitUntil(() -> table("msg_clients").toString().contains("phone_uid=9001"));// not ten minutes later

        HttpUtil.postForJson(app.getString(R.string.shop_service_host) + "save_im_msg", "s_id", db.getValue("session_id"),
                "json_info", "{\"msg\":\"有玫瑰吗\",\"shop_id\":\"202\",\"phone_uid\":\"9001\",\"from\":\"user\"}");
        waitUntil(() -> !notifications().isEmpty());
        // A shop message for 9001 now arrives as a notification.
        assertEquals("商家信息", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void theUdpChatLogsInOffTheUiThreadAndShowsTheShopsAnswer() throws Exception {
        UdpImActivity chat = open(new Intent(app, UdpImActivity.class).putExtra("shop_id", "201"));
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();// no account kept yet
        type(form, R.id.phone, "13800000001");
        type(form, R.id.pwd, "123456");
        dialogButton("登录").performClick();
        waitUntil(() -> "登录成功！".equals(toast()));
        // After the login toast the dialog is closed, and the account phone is kept in LocalDb.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("13800000001", db.getValue("user-phone"));

        type(chat.getWindow().getDecorView(), R.id.editMsg, "在吗");
        chat.findViewById(R.id.sendMsg).performClick();
        waitUntil(() -> webText(chat).contains("您好，老王面馆已收到您的消息：“在吗”"));
        // The message is stored on the server for user 9001, and the shop's answer is shown.
        assertTrue(table("shop_msgs").toString().contains("phone_uid=9001, from=user, msg=在吗"));
    }

    @Test
    public void theShopsUdpAnswerLeavesWhatTheUserIsTyping() throws Exception {
        UdpImActivity chat = open(new Intent(app, UdpImActivity.class).putExtra("shop_id", "201"));
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(form, R.id.phone, "13800000001");
        type(form, R.id.pwd, "123456");
        dialogButton("登录").performClick();
        waitUntil(() -> "登录成功！".equals(toast()));
        type(chat.getWindow().getDecorView(), R.id.editMsg, "在吗");
        chat.findViewById(R.id.sendMsg).performClick();
        // Sending clears the box before the answer comes back.
        assertEquals("", text(chat, R.id.editMsg));// sent
        type(chat.getWindow().getDecorView(), R.id.editMsg, "几点");// while the answer is on its way
        waitUntil(() -> webText(chat).contains("您好，老王面馆已收到您的消息：“在吗”"));
        // The arriving answer leaves the newly typed text untouched.
        assertEquals("几点", text(chat, R.id.editMsg));
    }

    @Test
    public void aClosedUdpChatEndsItsReceiver() throws Exception {
        String receiver = UdpImActivity.class.getName() + "$UdpReceiveThread";
        List<Thread> before = threads(receiver);
        ActivityController<UdpImActivity> chat = Robolectric.buildActivity(UdpImActivity.class,
                new Intent(app, UdpImActivity.class).putExtra("shop_id", "201")).setup();
        List<Thread> started = threads(receiver);
        started.removeAll(before);
        // Exactly one receiver thread starts with the screen, and it must end after destroy.
        assertEquals(1, started.size());
        chat.pause().stop().destroy();
        waitUntil(() -> started.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void theCodecsFrameOneMessage() {
        String json = "{\"kind\":\"shop_im\",\"msg\":\"你好\"}";
        byte[] pkg = PkgCodec.encode(json);
        // PkgCodec puts a 4-byte big-endian length in front of the body, so the total is body
        // length + 4.
        assertEquals(pkg.length - 4, ByteBuffer.wrap(pkg).getInt());// the length first
        byte[] two = Arrays.copyOf(pkg, pkg.length + 6);
        // Appends the packet for "{}", which is 4 length bytes plus 2 body bytes, and decode
        // returns only the first body.
        System.arraycopy(PkgCodec.encode("{}"), 0, two, pkg.length, 6);
        assertEquals(json, PkgCodec.decode(two));// the first of two packets read together
        // One byte short of its declared length decodes to null.
        assertNull(PkgCodec.decode(Arrays.copyOf(pkg, pkg.length - 1)));// cut short

        byte[] buffer = new byte[64];// a receive buffer with an older, longer datagram in it
        Arrays.fill(buffer, (byte) 'x');
        byte[] msg = MsgCodec.encode(json);
        System.arraycopy(msg, 0, buffer, 0, msg.length);
        // MsgCodec.decode returns just the encoded json, whatever bytes follow it in the buffer.
        assertEquals(json, MsgCodec.decode(buffer));
    }
}
