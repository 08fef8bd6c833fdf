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
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selnotia.basic.MyOrderActivity;
import selnotia.basic.MyOrderInfoActivity;
import selnotia.basic.ShopServiceActivity;
import selnotia.basic.UserShopActivity;
import selnotia.db.LocalDb;
import selnotia.http.HttpUtil;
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
        JSONObject user = HttpUtil.postForJson(app.getString(R.string.shop_service_host) + "login_auto",
                "user", "13800000001", "pwd", "123456");
        db.setValue("user-phone", user.getString("phone"), "");
        db.setValue("user-name", user.getString("user_name"), "");
        db.setValue("user-pwd", "123456", "");
        db.setValue("session_id", user.getString("session_id"), "");
        db.setValue("ibg_udid", user.getString("phone_uid"), "");
        db.setValue("safe_md5", user.getString("safe_md5"), "");
        db.setValue("login_phone", user.getString("phone_uid"), "");
        db.setValue("gps_lng", "113.3250", "");
        db.setValue("gps_lat", "23.1295", "");
    }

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

    private Intent nextStarted(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !screen.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("started " + screen.getSimpleName(), intent);
        return intent;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    private List<Map<String, Object>> table(String name) {
        synchronized (server.store()) {
            return new ArrayList<>(server.store().table(name));
        }
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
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
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("老王面馆|") && rows.get(0).contains("@天河路100号"));
        assertTrue(rows.get(1), rows.get(1).startsWith("社区便利店|"));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.like_img).getVisibility());// collected
        assertTrue(((TextView) first.findViewById(R.id.DistanceText)).getText().toString().endsWith("米"));

        shadowOf(list).performItemClick(0);
        Intent menu = nextStarted(ShopServiceActivity.class);
        assertEquals("201", menu.getStringExtra("shop_id"));
        assertNotNull(menu.getStringExtra("distance"));
    }

    @Test
    public void anOrderPlacedThroughTheMenuShowsInMyOrdersWithItsLines() throws Exception {
        login();
        ShopServiceActivity menu = open(new Intent(app, ShopServiceActivity.class).putExtra("shop_id", "201")
                .putExtra("shop_name", "老王面馆").putExtra("img_id", "img1").putExtra("distance", "60米")
                .putExtra("shop_notice", "手工拉面，满20元起送").putExtra("shop_phone", "02088880001").putExtra("shop_address", "天河路100号"));
        ListView list = (ListView) menu.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertEquals(10 + 1, list.getAdapter().getCount());// a page of 10 and the footer
        menu.onScroll(list, 5, 6, 11);// to the end: the next page
        waitUntil(() -> list.getAdapter().getCount() == 12 + 1);

        shadowOf(list).performItemClick(0);// 牛肉拉面 ×2 in its dialog
        View plus = dialogButton("+");
        plus.performClick();
        plus.performClick();
        dialogButton("确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getAdapter().getView(2, null, list);// 炸酱面 ×1 on its row
        row.findViewById(R.id.plus).performClick();
        assertEquals("2", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.number)).getText().toString());

        menu.findViewById(R.id.buyIt).performClick();
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(form).toString(), texts(form).contains("牛肉拉面 ×2\n炸酱面 ×1\n合计：￥35.0"));
        type(form, R.id.receiver_name, "小李");
        type(form, R.id.receiver_phone, "13800000001");
        type(form, R.id.receiver_address, "天河路1号");
        dialogButton("下单").performClick();
        waitUntil(menu::isFinishing);

        Intent placed = nextStarted(MyOrderInfoActivity.class);
        Map<String, Object> order = table("orders").get(table("orders").size() - 1);
        assertEquals(String.valueOf(order.get("order_id")), placed.getStringExtra("order_id"));
        assertEquals(35.0, order.get("money"));
        assertEquals("9001", order.get("phone_uid"));
        assertEquals("天河路1号", db.getValue("p-user-address"));// the receiver is kept for next time

        MyOrderInfoActivity info = open(placed);
        ListView lines = (ListView) info.findViewById(R.id.list);
        waitUntil(() -> lines.getAdapter() != null);
        assertEquals(List.of("牛肉拉面(￥12/碗 ×2)|￥24.0", "炸酱面(￥11/碗 ×1)|￥11.0"), rows(lines));
        assertEquals("[已接受]", ((TextView) info.findViewById(R.id.status)).getText().toString());

        MyOrderActivity mine = open(new Intent(app, MyOrderActivity.class).putExtra("user_start", true));
        ListView orders = (ListView) mine.findViewById(R.id.list);
        waitUntil(() -> orders.getAdapter() != null);
        List<String> orderRows = rows(orders);
        assertEquals(2, orderRows.size());
        assertTrue(orderRows.get(0), orderRows.get(0).startsWith("老王面馆(￥35.0)|[已接受]|"));
        assertTrue(orderRows.get(1), orderRows.get(1).startsWith("老王面馆(￥24.0)|[未处理]|2025-12-"));
    }
}
