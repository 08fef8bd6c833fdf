/*
 * Drives the Discover tab of MainActivity end to end under Robolectric, against a local AppServer
 * that setUp starts before each test and tearDown stops. The shadow web view fetches nothing, so
 * load plays the engine's part: it reads the page over HTTP and feeds the start, title, progress
 * and finish callbacks, or an error, to the view's clients. follow resolves a link against the
 * current url before loading it. menu opens the title bar's popup and clicks one row, so the tests
 * can check the refresh, share, screenshot, copy and browser actions through shadows. Other tests
 * cover the bridge's photo upload, the error page shown while the server is down, and the weather
 * widget's cached and then fetched readings.
 */
package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnotia.imgtop.TestServer.findList;
import static selnotia.imgtop.TestServer.texts;
import static selnotia.imgtop.TestServer.waitUntil;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.eltevio.dgc.widget.custom.WeatherLayout;
import com.eltevio.superlink.SuperLinkWebView;
import com.ixmerel.tools.activity.AddPhotosActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.AppServer;

/** The 发现 tab: the stand-in's web page in SuperLinkWebView, its menu and bridge, the load error page, the weather. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)// the uploaded picture is decoded and scaled for real
public class DiscoverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Base url of the server; tests append paths to it, such as host + "super_link", and the error
     * test reuses its port to restart the server.
     */
    private final String host = app.getString(R.string.shop_service_host);
    private AppServer server;
    private MainActivity activity;
    private SuperLinkWebView web;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, and tearDown stops whichever instance this field holds,
        // so a test that replaces the server must store the new one here.
        server = TestServer.start();
        TestServer.warmUpNativeGraphics(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens 发现 from the launcher as a user does; returns the tab's web view. */
    private SuperLinkWebView openDiscover() {
        // The package's launch intent starts MainActivity the way the home screen would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        activity.findViewById(R.id.tab_discover).performClick();
        // Idling the main looper runs the work the tab switch posted, so the web view is in the
        // content tree before it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        // Kept in a field so the helpers and the tests act on the same view.
        web = MeTest.first(activity.findViewById(R.id.main_content), SuperLinkWebView.class);
        return web;
    }

    /**
     * What a browser engine does with a url (Robolectric's WebView loads nothing): fetches the page and
     * reports it to the view's clients; a page that cannot be fetched is reported as an error.
     */
    static String load(WebView web, String url) {
        ShadowWebView shadow = shadowOf(web);
        // The start is reported before the fetch, so the view's client sees it even when the fetch
        // fails.
        shadow.getWebViewClient().onPageStarted(web, url, null);
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A failed fetch reports ERROR_CONNECT with the exception text and then finishes the
            // page without adding it to history; the null return lets callers assert the failure.
            shadow.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
            shadow.getWebViewClient().onPageFinished(web, url);
            shadowOf(Looper.getMainLooper()).idle();
            return null;
        }
        // The shadow's history is what getUrl and going back use, so each loaded page has to be
        // pushed here.
        shadow.pushEntryToHistory(url);
        // The non-greedy match takes the first title on a single line; for example,
        // "<title>发现</title>" gives 发现, and a page without a title reports its url instead.
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
        shadow.getWebChromeClient().onReceivedTitle(web, title.find() ? title.group(1) : url);
        // Progress reaches 100 before onPageFinished, in the order an engine reports a complete
        // load.
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        shadow.getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        return html;
    }

    /** Follows the page's link with that text. */
    static String follow(WebView web, String html, String text) {
        // The text becomes part of the pattern as it is, and the href must be double-quoted and
        // sit directly around that text.
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">" + text + "</a>").matcher(html);
        assertTrue(html, link.find());
        // Relative links resolve against the current url; for example, "?page=2" followed from
        // host + "super_link" gives host + "super_link?page=2".
        return load(web, URI.create(web.getUrl()).resolve(link.group(1)).toString());
    }

    private OCTitleLayout title() {
        return MeTest.first(activity.findViewById(R.id.main_content), OCTitleLayout.class);
    }

    private List<String> titleTexts() {
        return texts(title());
    }

    /** Opens the title bar's menu and clicks the item at position; returns the item's name. */
    private String menu(int position) {
        // The application shadow's latest popup is the one this click has just shown.
        title().getRightExpandLL().performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = findList(popup.getContentView());
        // The row is built from the adapter, so the name returned below is the one that position
        // displays.
        View item = list.getAdapter().getView(position, null, list);
        list.performItemClick(item, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking an item must dismiss the popup, so the next call to menu finds a freshly shown
        // one.
        assertFalse(popup.isShowing());
        return ((TextView) item.findViewById(R.id.tv)).getText().toString();
    }

    @Test
    public void discoverShowsTheStandInsPageAndGoesBackInItsHistory() {
        openDiscover();
        // Opening the tab only asks the view for host + "super_link"; nothing is rendered until
        // load is called with it.
        assertEquals(host + "super_link", shadowOf(web).getLastLoadedUrl());
        String html = load(web, web.getUrl());
        assertEquals("发现", titleTexts().get(0));// the back button is hidden on the first page
        assertTrue(html, html.contains("superlink.uploadImage(1)"));

        // Once the user has left the first page, the title bar shows 返回 before the title and 更多
        // after it.
        follow(web, html, "下一页");
        assertEquals(List.of("返回", "附近的好去处", "更多"), titleTexts());
        // The title bar's back button goes back in the page's history, not out of the tab.
        title().getLeftBtn().performClick();
        assertEquals(host + "super_link", web.getUrl());

        load(web, host + "super_link?page=2");
        activity.findViewById(R.id.tab_discover).performClick();// again on 发现: back to the first page
        assertEquals(host + "super_link", web.getUrl());

        load(web, host + "super_link?page=2");
        activity.onBackPressed();// the back key goes back in the page, then leaves
        assertEquals(host + "super_link", web.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuRefreshesSharesCopiesAndOpensTheBrowser() throws Exception {
        // Registering u7 makes the screenshot's file name start with that id, as the assertions
        // below expect.
        TestServer.registerDevice(server, "u7");
        openDiscover();
        load(web, web.getUrl());
        String page = host + "super_link";

        assertEquals("刷新", menu(0));
        // Refresh reloads the web view exactly once and does not go through load again.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        assertEquals("分享", menu(1));
        assertEquals("分享到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        File shot = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "u7_shot.png");
        assertFalse(shot.exists());
        // The reset ensures the dialog checked after 截图分享 was opened by that action, not left over
        // from 分享.
        ShadowAlertDialog.reset();
        assertEquals("截图分享", menu(2));
        assertTrue(shot.length() > 0);
        // Matching the decor view's width shows the capture covers the whole window.
        assertEquals(activity.getWindow().getDecorView().getWidth(), android.graphics.BitmapFactory.decodeFile(shot.getPath()).getWidth());
        // The most recent broadcast is the media-scanner request that points at the saved file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(shot.getPath(), scan.getData().getPath());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        assertEquals("复制网址", menu(3));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ShadowActivity shadow = shadowOf(activity);
        assertEquals("浏览器打开", menu(4));
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(page, browser.getDataString());

        assertTrue(title().performLongClick());// a long press on the title shows the address
        assertEquals(page, ShadowToast.getTextOfLatestToast());

        // A download started by the page is handed to another activity by its url instead of being
        // fetched here.
        shadowOf(web).getDownloadListener().onDownloadStart(host + "huashuo.apk", "", "", "application/vnd.android.package-archive", 10);
        assertEquals(host + "huashuo.apk", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void pageUploadsAPictureThroughItsBridge() throws Exception {
        openDiscover();
        load(web, web.getUrl());
        File picture = MeTest.picture("web.png", Color.BLUE);

        // The page reaches Java through the object registered under "superlink"; reflection calls
        // its method without naming its class.
        Object bridge = shadowOf(web).getJavascriptInterface("superlink");
        bridge.getClass().getMethod("uploadImage", int.class).invoke(bridge, 1);// the page's button
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        // peek leaves the request in place so receiveResult can match it.
        Intent pick = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(AddPhotosActivity.class.getName(), pick.getComponent().getClassName());
        // The picker's answer carries the file path under chosen_photo_data.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("chosen_photo_data", picture.getPath()));

        // The upload finishes off the test thread, so the test polls until the page has been
        // called back.
        waitUntil(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        List<Map<String, Object>> images = server.store().table("images");
        // The newest images row is this upload, and its id is the serverId that the page receives.
        Object stored = images.get(images.size() - 1).get("id");
        assertEquals("SuperLink.onSuccess(\"uploadImage\",{\"serverId\":\"" + stored + "\"},true)", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void pageThatCannotBeReachedShowsTheLoadErrorPageUntilItLoads() {
        // Stopping the server before the tab opens makes the first fetch fail to connect.
        server.stop();
        openDiscover();
        assertNull(load(web, web.getUrl()));
        assertTrue(texts(activity.findViewById(R.id.main_content)).contains("加载出现问题！"));

        // The new server uses the same store and the host's port, so the url the view still holds
        // works again.
        server = new AppServer(server.store());
        try {
            server.start(URI.create(host).getPort());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        assertEquals("刷新", menu(0));
        // A successful load after 刷新 removes the error page and restores the 发现 title.
        assertNotNull(load(web, web.getUrl()));
        assertFalse(texts(activity.findViewById(R.id.main_content)).contains("加载出现问题！"));
        assertEquals("发现", titleTexts().get(0));
    }

    @Test
    public void weatherShowsTheCacheThenTheStandInsAnswerForThePosition() throws Exception {
        // The cached JSON is shown before any request is made; 5℃ is displayed as 5.
        app.getSharedPreferences("weather_info", Context.MODE_PRIVATE).edit()
                .putString("weather", "{\"weatherinfo\":{\"weather\":\"阴\",\"temp1\":\"5℃\"}}").commit();
        // The position is set before the tab opens, so the weather request is made for these
        // coordinates.
        AppPrefs.getInstance().setLongitude("121.5");
        AppPrefs.getInstance().setLatitude("31.2");
        openDiscover();
        WeatherLayout weather = MeTest.first(activity.findViewById(R.id.main_content), WeatherLayout.class);
        assertEquals(List.of("5", "阴"), texts(weather));

        // Moving the main clock ahead three seconds lets the delayed weather request start, and
        // the test then waits for the answer to reach the widget.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> texts(weather).contains("多云"));
        assertEquals(List.of("18", "多云"), texts(weather));
        String cached = app.getSharedPreferences("weather_info", Context.MODE_PRIVATE).getString("weather", null);
        // The fetched answer replaces the cached JSON, which the test checks through the city name
        // it contains.
        assertTrue(cached, cached.contains("上海"));
    }
}
