package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnotia.imgtop.TestServer.texts;
import static selnotia.imgtop.TestServer.waitUntil;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.activity.PersonalMainActivity;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.activity.AddPhotosActivity;

import java.io.File;
import java.io.FileOutputStream;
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

import selnotia.basic.UserLoginActivity;
import server.AppServer;

/** The 我 tab: the photo picker, the user's page, and MeFragment with its rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)// real decoding: the picker refuses what is no picture
public class MeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in on the login screen as a user does. */
    static void login(String phone, String pwd) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, new Intent(app, UserLoginActivity.class))
                .setup().get();
        waitUntil(() -> AppPrefs.getInstance().getSid() != null);
        ((TextView) login.findViewById(R.id.phone)).setText(phone);
        ((TextView) login.findViewById(R.id.pwd)).setText(pwd);
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(login::isFinishing);
    }

    static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** a PNG in the device's pictures folder */
    static File picture(String name, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the picker as a caller does, lets the gallery answer with the uri, returns the picker's result. */
    static ShadowActivity pick(Intent start, Uri picked) {
        Activity picker = Robolectric.buildActivity(AddPhotosActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(picker);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(picker.isFinishing());
        return shadow;
    }

    @Test
    public void pickerReturnsTheChosenPictureAsAFile() throws Exception {
        File file = picture("cat.png", Color.RED);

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
        File text = new File(app.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        Intent head = new Intent(app, AddPhotosActivity.class).putExtra("add_head_img_action", 1);
        assertEquals(Activity.RESULT_CANCELED, pick(head, Uri.fromFile(text)).getResultCode());

        Activity picker = Robolectric.buildActivity(AddPhotosActivity.class, head).setup().get();
        ShadowActivity shadow = shadowOf(picker);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertTrue(picker.isFinishing());
    }

    /** the first view of that type under root */
    static <T extends View> T first(View root, Class<T> type) {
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
        return first(page.findViewById(android.R.id.content), ImageView.class);
    }

    @Test
    public void usersPageShowsTheirNameAndAvatar() throws Exception {
        Intent intent = new Intent(app, PersonalMainActivity.class).putExtra("user_id", "9002");
        PersonalMainActivity page = Robolectric.buildActivity(PersonalMainActivity.class, intent).setup().get();
        waitUntil(() -> texts(page.getWindow().getDecorView()).contains("阿芳") && shown(avatarOf(page)) != null);
        assertEquals(128, shown(avatarOf(page)).getWidth());
        assertTrue(texts(page.getWindow().getDecorView()).contains("UID:9002"));
        assertTrue(texts(page.getWindow().getDecorView()).stream().noneMatch(t -> t.startsWith("帐号")));
    }

    @Test
    public void ownPageShowsTheAccountAndAnUnknownUserIsSaid() throws Exception {
        login("13800000001", "123456");
        PersonalMainActivity page = Robolectric.buildActivity(PersonalMainActivity.class).setup().get();
        waitUntil(() -> texts(page.getWindow().getDecorView()).contains("帐号:13800000001"));
        assertTrue(texts(page.getWindow().getDecorView()).containsAll(List.of("小李", "UID:9001")));

        Intent unknown = new Intent(app, PersonalMainActivity.class).putExtra("user_id", "404");
        PersonalMainActivity none = Robolectric.buildActivity(PersonalMainActivity.class, unknown).setup().get();
        waitUntil(() -> texts(none.getWindow().getDecorView()).contains("没有这个用户"));
    }
}
