package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.ixmerel.tools.activity.AddPhotosActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The 我 tab: the photo picker, the user's page, and MeFragment with its rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)// real decoding: the picker refuses what is no picture
public class MeTest {

    private final Application app = RuntimeEnvironment.getApplication();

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
}
