/*
 * Drives the 我 tab end to end under Robolectric against a local test server that each test starts
 * fresh and stops afterwards. The tab covers three things: the photo picker activity, a user's
 * personal page, and the tab inside MainActivity. Static helpers set up each case. login walks the
 * real login screen, picture writes a solid PNG into the public pictures folder, and pick runs the
 * picker against a faked gallery reply. Network work finishes on other threads, so tests poll with
 * waitUntil instead of asserting at once. AppPrefs holds the login and session that later steps of
 * the same test rely on, so each test that needs a user logs in itself.
 */
package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnotia.imgtop.TestServer.texts;
import static selnotia.imgtop.TestServer.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.activity.MoreInfoWebViewActivity;
import com.eltevio.dgc.activity.PersonalMainActivity;
import com.eltevio.dgc.entity.event.PindaoListEvent;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.activity.AddPhotosActivity;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selnotia.basic.UserInfoActivity;
import selnotia.basic.UserLoginActivity;
import server.AppServer;

/** The 我 tab: the photo picker, the user's page, and MeFragment with its rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)// real decoding: the picker refuses what is no picture
public class MeTest {

    /**
     * The application Robolectric creates for the test; intents, the cache dir and system services
     * all come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so rows a test changes, such as a renamed user or a new avatar
        // id, are gone before the next test starts.
        server = TestServer.start();
        TestServer.warmUpNativeGraphics(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in on the login screen as a user does. */
    static void login(String phone, String pwd) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume, so the screen begins its own background work
        // before any field is typed.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, new Intent(app, UserLoginActivity.class))
                .setup().get();
        // The login screen obtains a session id on its own thread; the click is made only after
        // one is stored in AppPrefs.
        waitUntil(() -> AppPrefs.getInstance().getSid() != null);
        ((TextView) login.findViewById(R.id.phone)).setText(phone);
        ((TextView) login.findViewById(R.id.pwd)).setText(pwd);
        login.findViewById(R.id.login_btn).performClick();
        // Finishing is the only sign of success checked here; a refused login leaves the screen
        // open and this wait unsatisfied.
        waitUntil(login::isFinishing);
    }

    /**
     * Returns null while the view holds no drawable or a drawable of another type, so callers can
     * poll until a decoded image has actually been set.
     */
    static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** a PNG in the device's pictures folder */
    static File picture(String name, int color) throws Exception {
        // The result of mkdirs is ignored: it is false when the folder already exists, which is
        // fine here.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        // 40 by 30 pixels on purpose: tests tell this picture apart from the 128-pixel-wide avatar
        // the server already holds by checking for width 40.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and the pixels read back are
            // exactly the given colour.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the picker as a caller does, lets the gallery answer with the uri, returns the picker's result. */
    static ShadowActivity pick(Intent start, Uri picked) {
        // Starting the picker makes it ask for a gallery pick via startActivityForResult at once,
        // which the next line reads back.
        Activity picker = Robolectric.buildActivity(AddPhotosActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(picker);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Delivers the gallery's reply to the picker's onActivityResult, with the file uri as the
        // intent data, just as a real gallery would.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The picker closes after every reply; callers then read its result code and intent from
        // the shadow.
        assertTrue(picker.isFinishing());
        return shadow;
    }

    @Test
    public void pickerReturnsTheChosenPictureAsAFile() throws Exception {
        File file = picture("cat.png", Color.RED);

        // add_head_img_action=1 selects head-image mode. In that mode the picker answers with
        // result code 79 and the extra chosen_head_photo_data; without the extra it answers
        // RESULT_OK with chosen_photo_data. Both answers carry the file path, not the uri.
        Intent head = new Intent(app, AddPhotosActivity.class).putExtra("add_head_img_action", 1);
        ShadowActivity result = pick(head, Uri.fromFile(file));
        assertEquals(79, result.getResultCode());
        assertEquals(file.getPath(), result.getResultIntent().getStringExtra("chosen_head_photo_data"));

        ShadowActivity other = pick(new Intent(app, AddPhotosActivity.class), Uri.fromFile(file));
        assertEquals(Activity.RESULT_OK, other.getResultCode());
        assertEquals(file.getPath(), other.getResultIntent().getStringExtra("chosen_photo_data"));
    }

    @Test
    public void pickerRefusesAFileThatIsNoPictureAndAnEmptyChoice() throws Exception {
        // A text file, so native decoding fails and the picker must cancel rather than hand back a
        // path.
        File text = new File(app.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        Intent head = new Intent(app, AddPhotosActivity.class).putExtra("add_head_img_action", 1);
        assertEquals(Activity.RESULT_CANCELED, pick(head, Uri.fromFile(text)).getResultCode());

        Activity picker = Robolectric.buildActivity(AddPhotosActivity.class, head).setup().get();
        ShadowActivity shadow = shadowOf(picker);
        // A cancelled gallery with null data: the picker also cancels and closes instead of
        // failing on the missing uri.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertTrue(picker.isFinishing());
    }

    /** the first view of that type under root */
    static <T extends View> T first(View root, Class<T> type) {
        // Depth-first, pre-order: the root itself is tested before its children, and the first
        // match in child order wins; null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static ImageView avatarOf(Activity page) {
        // The first ImageView under the content view is taken as the avatar, which holds only
        // while the page lays the avatar out before any other image.
        return first(page.findViewById(android.R.id.content), ImageView.class);
    }

    @Test
    public void usersPageShowsTheirNameAndAvatar() throws Exception {
        // 9002 is a user seeded on the server whose name is 阿芳; no login happens in this test.
        Intent intent = new Intent(app, PersonalMainActivity.class).putExtra("user_id", "9002");
        PersonalMainActivity page = Robolectric.buildActivity(PersonalMainActivity.class, intent).setup().get();
        waitUntil(() -> texts(page.getWindow().getDecorView()).contains("阿芳") && shown(avatarOf(page)) != null);
        // 128 is the width of the avatar the server holds for this user.
        assertEquals(128, shown(avatarOf(page)).getWidth());
        assertTrue(texts(page.getWindow().getDecorView()).contains("UID:9002"));
        // Another user's page shows no account line, only name, UID and avatar.
        assertTrue(texts(page.getWindow().getDecorView()).stream().noneMatch(t -> t.startsWith("帐号")));
    }

    @Test
    public void ownPageShowsTheAccountAndAnUnknownUserIsSaid() throws Exception {
        login("13800000001", "123456");
        PersonalMainActivity page = Robolectric.buildActivity(PersonalMainActivity.class).setup().get();
        // With no user_id extra the page shows the logged-in user, including the account line.
        waitUntil(() -> texts(page.getWindow().getDecorView()).contains("帐号:13800000001"));
        assertTrue(texts(page.getWindow().getDecorView()).containsAll(List.of("小李", "UID:9001")));

        waitUntil(() -> shown(avatarOf(page)) != null);
        avatarOf(page).performClick();// one's own avatar can be changed here
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(AddPhotosActivity.class.getName(), picker.getComponent().getClassName());
        File photo = picture("mine.png", Color.GREEN);
        for (int i = 0; i < 100; i++) {
            server.store().nextId();// an image id the other tests' uploads do not get: the loader's memory cache outlives a test
        }
        // 79 with chosen_head_photo_data is exactly what the picker returns in head mode, so the
        // page's result handler runs without a real picker.
        shadowOf(page).receiveResult(picker, 79, new Intent().putExtra("chosen_head_photo_data", photo.getPath()));
        // img4 is the first seeded user's avatar id before the change; any other id means the
        // upload reached the server and was stored.
        waitUntil(() -> !"img4".equals(server.store().table("users").get(0).get("img_id")));
        // Advances Robolectric's main-looper clock by two seconds so that delayed main-thread
        // work, such as reloading the avatar, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Width 40 means the new 40 by 30 picture is shown, not the old 128-wide avatar.
        waitUntil(() -> shown(avatarOf(page)) != null && shown(avatarOf(page)).getWidth() == 40);

        // 404 is no user on the server, so the page shows its "no such user" text instead of a
        // profile.
        Intent unknown = new Intent(app, PersonalMainActivity.class).putExtra("user_id", "404");
        PersonalMainActivity none = Robolectric.buildActivity(PersonalMainActivity.class, unknown).setup().get();
        waitUntil(() -> texts(none.getWindow().getDecorView()).contains("没有这个用户"));
    }

    /** MainActivity as the launcher opens it, on its 我 tab */
    private MainActivity meTab() {
        // Each call builds a new MainActivity, which is how the refresh test below gets a second
        // tab that reloads from the server.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        // Runs main-thread work the tab click posted, so the tab's views are filled before the
        // caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabSaysLoggedOutThenFillsAfterLoginAndRefreshesFromTheServer() throws Exception {
        MainActivity main = meTab();
        assertEquals("未登录", text(main, R.id.me_nick));
        assertEquals("请登录", text(main, R.id.user_home_logout_btn));
        main.findViewById(R.id.user_home_logout_btn).performClick();
        // While logged out the same button opens the login screen instead of logging out.
        assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login("13800000001", "123456");// the login's broadcast reaches the tab
        // Asserted without waiting: the tab has already updated by the time login returns.
        assertEquals("小李", text(main, R.id.me_nick));
        assertEquals("UID:9001", text(main, R.id.me_uid));
        assertEquals("帐号:13800000001", text(main, R.id.me_phone));
        assertEquals("退出登录", text(main, R.id.user_home_logout_btn));
        ImageView head = (ImageView) main.findViewById(R.id.touxiang);
        waitUntil(() -> shown(head) != null);
        // The seeded avatar is 128 pixels wide, which shows the server's image was loaded rather
        // than a local placeholder.
        assertEquals(128, shown(head).getWidth());

        server.store().table("users").get(0).put("name", "李师傅");// changed on another phone
        MainActivity next = meTab();
        // The new tab asks the server for the user's data and shows the changed name; the next
        // line checks that the name was also written back to AppPrefs.
        waitUntil(() -> "李师傅".equals(text(next, R.id.me_nick)));
        assertEquals("李师傅", AppPrefs.getInstance().getUserName());
    }

    /** what the channel tabs hear */
    public static class ChannelEvents {
        /**
         * Event actions in the order they were posted; EventBus calls onEvent on registered
         * objects by that method name.
         */
        final List<String> actions = new ArrayList<>();

        public void onEvent(PindaoListEvent event) {
            actions.add(event.action);
        }
    }

    @Test
    public void logoutAfterConfirmingClearsTheLoginAndTellsTheOtherTabs() throws Exception {
        login("13800000001", "123456");
        // Read while logged in; after logout, getUdid must return this value again.
        String deviceUdid = AppPrefs.getInstance().getTudid();
        ChannelEvents listener = new ChannelEvents();
        EventBus.getDefault().register(listener);
        MainActivity main = meTab();
        main.findViewById(R.id.user_home_logout_btn).performClick();
        AccountTest.dialogButton("确定").performClick();
        // Unregistered before the asserts so that later posts, for example from the next screen,
        // do not enter the list.
        EventBus.getDefault().unregister(listener);

        // Exactly one event: the logout asks the channel tabs to refresh once.
        assertEquals(List.of("pin_dao_refresh"), listener.actions);
        assertEquals("未登录", text(main, R.id.me_nick));
        AppPrefs prefs = AppPrefs.getInstance();
        assertNull(prefs.getUserName());
        assertNull(prefs.getSid());
        assertNull(prefs.getSafeMd5());
        assertEquals(deviceUdid, prefs.getUdid());// back to the device's own udid
        assertNotNull(deviceUdid);

        // the next screen gets the device's pair back and a session for it
        Robolectric.buildActivity(selnotia.basic.ImShopActivity.class).setup();
        waitUntil(() -> prefs.getSid() != null);
        assertEquals(deviceUdid, prefs.getUdid());
    }

    @Test
    public void headImageChangesTheAvatarThroughThePickerAndTheUpload() throws Exception {
        login("13800000002", "123456");
        MainActivity main = meTab();
        ImageView head = (ImageView) main.findViewById(R.id.touxiang);
        waitUntil(() -> shown(head) != null);// the old avatar has come (no decoding on two threads at once)
        head.performClick();
        ShadowActivity shadow = shadowOf(main);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(AddPhotosActivity.class.getName(), picker.getComponent().getClassName());
        // The avatar opens the picker in head-image mode, so its answer comes back with code 79.
        assertEquals(1, picker.getIntExtra("add_head_img_action", 0));

        File photo = picture("me.png", Color.BLUE);
        shadow.receiveResult(picker, 79, new Intent().putExtra("chosen_head_photo_data", photo.getPath()));
        // Row 1 of users is the second seeded user, logged in above with phone 13800000002; its
        // img_id changes once the upload is stored.
        waitUntil(() -> !"img4".equals(server.store().table("users").get(1).get("img_id")));
        String imgId = (String) server.store().table("users").get(1).get("img_id");
        // The new image id must also reach AppPrefs, which the tab uses to load the avatar.
        waitUntil(() -> imgId.equals(AppPrefs.getInstance().getUserImgId()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));// the avatar reloads, the tabs are told
        waitUntil(() -> shown(head) != null && shown(head).getWidth() == 40);
        // The pixel at 20,15 is the centre of the 40 by 30 picture; JPEG compression shifts solid
        // colours slightly, so only ranges are checked.
        int pixel = shown(head).getPixel(20, 15);// the upload is a JPEG: blue, give or take
        assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 16 && Color.green(pixel) < 16);
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        MainActivity main = meTab();
        ShadowActivity shadow = shadowOf(main);
        main.findViewById(R.id.me_info).performClick();
        // Logged out, the info row leads to the login screen rather than to the user's data.
        assertEquals(UserLoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        login("13800000001", "123456");
        main.findViewById(R.id.me_info).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.me_personal_btn).performClick();
        Intent page = shadow.getNextStartedActivity();
        assertEquals(PersonalMainActivity.class.getName(), page.getComponent().getClassName());
        // The personal-page row passes the logged-in user's own id, 9001, as user_id.
        assertEquals("9001", page.getStringExtra("user_id"));
        main.findViewById(R.id.me_about_btn).performClick();
        assertEquals(MoreInfoWebViewActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.me_set_btn).performClick();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(HuashuoSettingActivity.class.getName(), settings.getComponent().getClassName());
        // Both the settings and the order screens are started with user_start=true.
        assertTrue(settings.getBooleanExtra("user_start", false));

        main.findViewById(R.id.me_history_btn).performClick();
        Intent orders = shadow.getNextStartedActivity();
        // The order screen is checked by class name string only.
        assertEquals("selnotia.basic.MyOrderActivity", orders.getComponent().getClassName());
        assertTrue(orders.getBooleanExtra("user_start", false));

        main.findViewById(R.id.me_about_btn).performLongClick();
        // The long-press dialog shows the stored udid, which after this login is 9001; the colon
        // in the text is a full-width one.
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("UDID：9001"));

        main.findViewById(R.id.me_set_btn).performLongClick();// checks for a new version at once
        waitUntil(() -> main.findViewById(R.id.new_app_img).getVisibility() == View.VISIBLE);
        // The version check stores the server's newest version, "2", and shows the new-version
        // marker.
        assertEquals("2", AppPrefs.getInstance().getNewAppVer());
    }
}
