/*
 * Checks device registration and the session in a Robolectric runtime against a local AppServer
 * that each test starts and stops. Screens are built the way the app starts them. The test then
 * waits until AppPrefs holds a session id and compares what the client kept with the server's
 * devices and sessions tables. A "probe" route records the s_id and s_udid of every request it
 * handles, which shows which session a request finally carried and whether a refused request ever
 * got past the session check. HttpRequestManager, HttpAsyncClient and CacheAwareCallback are each
 * given a session id the server never issued, and the tests check how each one renews it and where
 * the new id ends up.
 */
package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnotia.imgtop.TestServer.waitUntil;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.eltevio.dgc.util.http.HttpRequestManager;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.basic.ImShopActivity;
import selnotia.db.LocalDb;
import selnotia.http.HttpAsyncClient;
import selnotia.http.HttpUtil;
import selnotia.http.ServerConfig;
import selnotia.util.AppStorage;
import server.AppServer;

/**
 * Device registration and the session (SelnotiaBaseActivity, inherited by every selnotia screen), and the
 * refresh of a session the server did not issue by both HTTP stacks, which share one store.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Replaced in setUp and stopped in tearDown, so no test reuses another test's server.
     */
    private AppServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /** s_id and s_udid of each request the probe path answered */
    private final List<String[]> probes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The probe route only records the two session fields and answers success, which clients
        // read back as ret true. The add holds the list's monitor because the route may run on a
        // server thread while the test reads the list.
        server.route("probe", r -> {
            synchronized (probes) {
                probes.add(new String[] {r.get("s_id"), r.get("s_udid")});
            }
            return AppServer.result(true, "");
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens a selnotia screen as the app starts one and waits for its session. */
    private ImShopActivity openScreen() throws InterruptedException {
        // setup() drives create, start and resume. The session request finishes later, so the
        // helper polls AppPrefs until a sid is present before returning the screen.
        ImShopActivity screen = Robolectric.buildActivity(ImShopActivity.class, new Intent(app, ImShopActivity.class))
                .setup().get();
        waitUntil(() -> AppPrefs.getInstance().getSid() != null);
        return screen;
    }

    /**
     * Scans a store table linearly and returns the first row whose key column equals value, or
     * null when none matches. Calling value.equals means a null column never throws, but a null
     * value would.
     */
    private Map<String, Object> row(String table, String key, Object value) {
        for (Map<String, Object> row : server.store().table(table)) {
            if (value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Plain concatenation onto the shop_service_host string, so "probe" becomes that host followed
     * by "probe".
     */
    private String url(String path) {
        return app.getString(R.string.shop_service_host) + path;
    }

    /** Sends one request through HttpRequestManager (the com.eltevio.dgc stack) and waits for its answer. */
    private JSONObject managerPost(String path) throws Exception {
        List<Object> got = new ArrayList<>();
        // The callback keeps response.result, which managerPost parses as a JSON string. Only the
        // first answer is read, and one parameter k=v is sent.
        new HttpRequestManager(response -> got.add(response.result)).postRequest(url(path), false, "k", "v");
        waitUntil(() -> !got.isEmpty());
        return new JSONObject((String) got.get(0));
    }

    /** Sends one request through HttpAsyncClient (the selnotia stack) and waits for its answer. */
    private JSONObject clientPost(String path) throws Exception {
        // A one-element array lets the callback lambda assign the answer. waitUntil polls until it
        // is set.
        JSONObject[] got = new JSONObject[1];
        new HttpAsyncClient(new LocalDb(app)).postJson(url(path), json -> got[0] = json, "k", "v");
        waitUntil(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void newDeviceRegistersAndGetsASessionBothStacksSend() throws Exception {
        ImShopActivity screen = openScreen();
        String udid = AppPrefs.getInstance().getUdid();
        String sid = AppPrefs.getInstance().getSid();
        assertEquals(udid, screen.udid);
        assertEquals(sid, screen.sessionId);
        // The server's device row and the local prefs must hold the same safe_md5 for this udid.
        assertEquals(row("devices", "udid", udid).get("safe_md5"), AppPrefs.getInstance().getSafeMd5());
        // The issued session is bound to this device's udid on the server.
        assertEquals(udid, row("sessions", "session_id", sid).get("udid"));

        // the next screen finds them in the store and asks for nothing
        Robolectric.buildActivity(ImShopActivity.class, new Intent(app, ImShopActivity.class)).setup();
        // Both tables still hold exactly one row, so the second screen reused the stored udid and
        // sid instead of registering again.
        assertEquals(1, server.store().table("devices").size());
        assertEquals(1, server.store().table("sessions").size());

        assertTrue(clientPost("probe").getBoolean("ret"));
        assertTrue(managerPost("probe").getBoolean("ret"));
        // Probe records are kept in call order. Index 0 is the HttpAsyncClient request and index 1
        // the HttpRequestManager one, and both must carry the same sid and udid.
        assertEquals(List.of(sid, udid), List.of(probes.get(0)));
        assertEquals(List.of(sid, udid), List.of(probes.get(1)));
    }

    @Test
    public void aScreenClosedWhileItsDeviceIsNotRegisteredYetStopsAskingAndDoesNotCrash() throws Exception {
        server.route("phone_user_udid", r -> "");// no answer: the screen asks again every 2 s
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is swapped so that an exception thrown on a background thread after
        // the screen is gone is collected here instead of escaping the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            // The screen goes all the way to destroy while registration is still unanswered, so
            // its retry loop has to notice that the screen is gone.
            Robolectric.buildActivity(ImShopActivity.class, new Intent(app, ImShopActivity.class)).setup().pause().stop().destroy();
            // Passes once no live thread's class name ends in $UdidRetryThread. The match is by
            // name because the test knows only the nested class name.
            waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(thread -> thread.getClass().getName().endsWith("$UdidRetryThread")));
        } finally {
            // Restored in finally, so later tests get the original handler even if the wait fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(List.of(), uncaught);
    }

    @Test
    public void aLogoOnTheCardIsReadAndItsFileClosed() throws Exception {
        ImShopActivity screen = openScreen();
        // A 4x4 JPEG is written where the loader looks for id "151": img_wh32 directory plus the
        // id and ".jpg".
        File logo = new File(AppStorage.create(app).getImgWh32Dir(), "151.jpg");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Counts this process's open file descriptors through /proc/self/fd before the loop.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            assertNotNull(screen.loadImage("151", null));
        }
        // Fifty loads must add fewer than 25 descriptors. A loader that left each file open would
        // add about 50.
        assertTrue(new File("/proc/self/fd").list().length < open + 25);
    }

    @Test
    public void requestManagerRenewsAnUnknownSessionAndRepeatsTheRequest() throws Exception {
        openScreen();
        // Replaces the stored sid with one the server never issued, so the next request is refused
        // as an unknown session.
        AppPrefs.getInstance().setSid("not-issued");

        // The manager renews the session and repeats the request on its own, so the caller still
        // sees ret true.
        assertTrue(managerPost("probe").getBoolean("ret"));
        String renewed = AppPrefs.getInstance().getSid();
        assertNotEquals("not-issued", renewed);
        assertNotNull(row("sessions", "session_id", renewed));
        assertEquals(1, probes.size());// the first try was refused before the handler
        // The single request the handler saw carried the renewed id, not the refused one.
        assertEquals(renewed, probes.get(0)[0]);
    }

    @Test
    public void asyncClientRenewsAnUnknownSessionAndStoresIt() throws Exception {
        openScreen();
        AppPrefs.getInstance().setSid("not-issued");

        JSONObject answer = clientPost("probe");
        // HttpAsyncClient hands back the refusal itself, flagged session_failed, and the probe
        // handler never ran.
        assertFalse(answer.getBoolean("ret"));
        assertTrue(answer.getBoolean("session_failed"));
        assertTrue(probes.isEmpty());
        // The renewed id is written both to LocalDb under session_id and to AppPrefs, so either
        // stack sends it next.
        String renewed = new LocalDb(app).getValue("session_id");
        assertNotNull(row("sessions", "session_id", renewed));
        assertEquals(renewed, AppPrefs.getInstance().getSid());

        // Only this second request, sent with the renewed id, reaches the handler.
        assertTrue(clientPost("probe").getBoolean("ret"));
        assertEquals(renewed, probes.get(0)[0]);
    }

    @Test
    public void aNewServicePathGetsASessionThere() throws Exception {
        openScreen();
        String sid = new LocalDb(app).getValue("session_id");
        // saveServicePath is private, so it is reached by reflection with setAccessible, and its
        // boolean result must be true.
        java.lang.reflect.Method save = ServerConfig.class.getDeclaredMethod("saveServicePath", String.class, boolean.class);
        save.setAccessible(true);
        assertTrue((Boolean) save.invoke(new ServerConfig(app), url("").replace("127.0.0.1", "localhost"), true));
        // Advances the main looper's clock by 500 ms so that work posted with a delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitUntil(() -> !sid.equals(new LocalDb(app).getValue("session_id")));
        assertNotNull(row("sessions", "session_id", new LocalDb(app).getValue("session_id")));
    }

    @Test
    public void cacheAwareCallbackRenewsAnUnknownSession() throws Exception {
        openScreen();
        AppPrefs.getInstance().setSid("not-issued");

        RequestParams params = new RequestParams();
        params.addParams("k", "v");
        // The callback is a plain CacheAwareCallback with nothing overridden, so the session
        // renewal has to come from the callback class itself.
        new ApacheHttpRequest().send(HttpMethod.POST, url("probe"), params, new CacheAwareCallback<String>());
        waitUntil(() -> !"not-issued".equals(AppPrefs.getInstance().getSid()));
        assertNotNull(row("sessions", "session_id", AppPrefs.getInstance().getSid()));
        // The refused request had not reached the probe handler by the time the new sid was
        // stored.
        assertTrue(probes.isEmpty());
    }

    @Test
    public void serverRefusesASessionForAnUnknownPairAndAnUnissuedSession() throws Exception {
        openScreen();
        String udid = AppPrefs.getInstance().getUdid();
        // A real udid paired with a wrong safe_md5 must not get a session.
        JSONObject refused = HttpUtil.postForJson(url("get_sessionid"), "udid", udid, "safe_md5", "wrong");
        assertFalse(refused.getBoolean("ret"));

        // An unissued s_id is refused with msg session_error before any handler runs.
        JSONObject answer = HttpUtil.postForJson(url("probe"), "s_id", "not-issued", "s_udid", udid);
        assertEquals("session_error", answer.getString("msg"));
        // A valid s_id alone, with no s_udid, is accepted.
        assertTrue(HttpUtil.postForJson(url("probe"), "s_id", AppPrefs.getInstance().getSid()).getBoolean("ret"));
    }
}
