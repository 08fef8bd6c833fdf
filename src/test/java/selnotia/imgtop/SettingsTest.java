/*
 * Drives the settings screen, opened with user_start true, against a local AppServer. Each test
 * clicks one row and checks what follows: the activity it starts, the dialog it shows, the toast
 * it ends with, or the files and stored flag it changes. open() builds the activity and blocks
 * until AppPrefs holds a session id, so each test starts after registration has finished. Dialog
 * buttons are found with AccountTest.dialogButton and view texts with TestServer.texts. Slow work
 * such as cache clearing or the update check is awaited by polling the latest toast or dialog.
 */
package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnotia.imgtop.AccountTest.dialogButton;
import static selnotia.imgtop.AccountTest.withText;
import static selnotia.imgtop.TestServer.texts;
import static selnotia.imgtop.TestServer.waitUntil;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltevio.dgc.activity.MoreInfoWebViewActivity;
import com.eltevio.dgc.activity.PersonalMainActivity;
import com.eltevio.dgc.util.PathUtil;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.selnotia.imagecache.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.moments.WechatMoments;
import selnotia.basic.UserLoginActivity;
import selnotia.basic.UserRegistShareAppActivity;
import selnotia.util.AppStorage;
import server.AppServer;

/** The settings screen as the 我 tab opens it (user_start=true), and each of its rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private AppServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waiting for a sid keeps the rows' server requests from racing the device's own registration.
     */
    private HuashuoSettingActivity open() throws InterruptedException {
        Intent intent = new Intent(app, HuashuoSettingActivity.class).putExtra("user_start", true);
        HuashuoSettingActivity settings = Robolectric.buildActivity(HuashuoSettingActivity.class, intent).setup().get();
        waitUntil(() -> AppPrefs.getInstance().getSid() != null);
        return settings;
    }

    /**
     * Creates any missing parent folders and writes three bytes, so the clearing code has a real
     * file to delete. An existing file is overwritten.
     */
    private static File file(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        return file;
    }

    @Test
    public void userAreaLogsInOrOpensTheUsersPage() throws Exception {
        HuashuoSettingActivity settings = open();
        TextView name = (TextView) settings.findViewById(R.id.name);
        assertEquals("未登录，点击登录", name.getText().toString());
        // With nobody logged in, a click on the user area starts UserLoginActivity.
        settings.findViewById(R.id.user_info_area).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // MeTest.login signs in through the server. The inner refresh button in the title bar then
        // reloads the name shown.
        MeTest.login("13800000001", "123456");
        settings.findViewById(R.id.title_area).findViewById(R.id.inner_refresh).performClick();
        assertEquals("小李", name.getText().toString());
        settings.findViewById(R.id.user_info_area).performClick();
        // Once logged in, the same area opens PersonalMainActivity instead.
        assertEquals(PersonalMainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearImageCacheAfterConfirmingEmptiesTheImageFolders() throws Exception {
        HuashuoSettingActivity settings = open();
        String district = AppStorage.create(app).getDistrictDir();
        // Three image locations and one voice file are seeded, and only the image files may be
        // removed.
        File cut = file(district + "/img_120_120/a.bgm");
        File thumb = file(district + "/img_wh32/b.jpg");
        File net = file(PathUtil.getCachePath() + "/c");
        File voice = file(district + "/audio_net/d.bgamr");

        settings.findViewById(R.id.clear_img_cache).performClick();
        dialogButton("确定").performClick();
        waitUntil(() -> "清除缓存成功！".equals(ShadowToast.getTextOfLatestToast()));
        // All three image files are gone, including the one under PathUtil's cache path outside
        // the district folder.
        assertFalse(cut.exists() || thumb.exists() || net.exists());
        // The voice file in audio_net survives, so clearing images leaves audio alone.
        assertTrue(voice.exists());
    }

    @Test
    public void clearAudioCacheAfterConfirmingEmptiesTheVoiceFolders() throws Exception {
        HuashuoSettingActivity settings = open();
        String district = AppStorage.create(app).getDistrictDir();
        // Both audio folders, audio_net and audio_record, are seeded next to an image in img_wh32.
        File voice = file(district + "/audio_net/d.bgamr");
        File recorded = file(district + "/audio_record/e.bgamr");
        File image = file(district + "/img_wh32/b.jpg");

        settings.findViewById(R.id.clear_audio_cache).performClick();
        dialogButton("确定").performClick();
        waitUntil(() -> "清除缓存成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Both voice files are gone while the image stays, which mirrors the image-clearing test.
        assertFalse(voice.exists() || recorded.exists());
        assertTrue(image.exists());
    }

    @Test
    public void checkUpdateOffersTheServersNewerVersion() throws Exception {
        HuashuoSettingActivity settings = open();
        settings.findViewById(R.id.check_update_area).performClick();
        // The version check answers asynchronously, so the dialog and its text are polled for. The
        // server offers version 2.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发现新版本（版本 2）") != null);
        dialogButton("下载").performClick();
        // Download starts an ACTION_VIEW intent on the server's APK address.
        Intent download = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://huashuo.example/download/huashuo-2.apk", download.getDataString());

        server.store().table("app").get(0).put("app_ver", 1L);// now the app is the newest
        settings.findViewById(R.id.check_update_area).performClick();
        // With the same version as the app, the same click ends in the up-to-date toast and no
        // dialog.
        waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void checkUpdateWithoutNetworkOffersTheWirelessSettings() throws Exception {
        HuashuoSettingActivity settings = open();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen shows its offline dialog straight away, so no wait is
        // needed before reading it.
        shadowOf(cm).setActiveNetworkInfo(null);
        settings.findViewById(R.id.check_update_area).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("无法联网，请设置网络连接"));
        dialogButton("设置").performClick();
        // The settings button starts the system wireless settings action.
        assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void mobileDataImageToggleIsKept() throws Exception {
        HuashuoSettingActivity settings = open();
        CheckBox box = (CheckBox) settings.findViewById(R.id.phone_down_img_checkbox);
        // A separate ImageLoader reads the same setting the checkbox writes. It starts enabled,
        // and each click flips it.
        ImageLoader loader = new ImageLoader(app);
        assertTrue(box.isChecked() && loader.isNetworkLoadEnabled());
        box.performClick();
        assertFalse(loader.isNetworkLoadEnabled());
        box.performClick();
        assertTrue(loader.isNetworkLoadEnabled());
    }

    @Test
    public void shareAppGoesThroughTheSharePanel() throws Exception {
        HuashuoSettingActivity settings = open();
        settings.findViewById(R.id.share).performClick();
        // Sharing goes through UserRegistShareAppActivity with share_app set to true.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserRegistShareAppActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("share_app", false));

        UserRegistShareAppActivity share = Robolectric.buildActivity(UserRegistShareAppActivity.class, intent).setup().get();
        assertEquals("话说", ((TextView) share.findViewById(R.id.share_title)).getText().toString());
        share.findViewById(R.id.share_btn).performClick();
        // The share panel is an AlertDialog list whose item 0 is the first share target. Clicking
        // it ends in a success toast.
        AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(WechatMoments.NAME, panel.getListView().getAdapter().getItem(0));
        shadowOf(panel).clickOnItem(0);
        waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void userProtocolShowsTheTerms() throws Exception {
        HuashuoSettingActivity settings = open();
        settings.findViewById(R.id.user_protocol_tips).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("话说用户协议", shadowOf(dialog).getTitle().toString());
        // Text index 1 in the dialog is the terms body, and its opening sentence is checked.
        assertTrue(texts(dialog.getWindow().getDecorView()).get(1).startsWith("欢迎使用话说。"));
    }

    @Test
    public void moreInfoShowsThePageTheServerServes() throws Exception {
        HuashuoSettingActivity settings = open();
        settings.findViewById(R.id.more_info_area).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The web screen is built from the intent the settings screen started, and its WebView's
        // last URL is the more_info path on the service host.
        MoreInfoWebViewActivity more = Robolectric.buildActivity(MoreInfoWebViewActivity.class, intent).setup().get();
        WebView web = MeTest.first(more.findViewById(android.R.id.content), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(app.getString(R.string.shop_service_host) + "more_info", url);
        // The page is fetched straight from that URL to check the content the server serves, which
        // includes latest version 2.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<h1>话说</h1>") && page.contains("最新版本：2"));
        }
    }
}
