package selnotia.imgtop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.eltevio.dgc.util.http.HttpRequestManager;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.http.HttpCache;

import selnotia.db.SdStorage;
import server.AppServer;
import server.Store;

/**
 * Starts the stand-in server, with its seed data, on the port of the app's shop_service_host;
 * waits for what the app's requests post back; reads the texts on a screen.
 */
public class TestServer {

    /**
     * Order matters: the polls stop first, then the stored device and cached answers are cleared,
     * and only then does a fresh seeded server start. The caller owns the returned server and
     * stops it.
     */
    public static AppServer start() throws Exception {
        stopStatusPolls();
        Context app = RuntimeEnvironment.getApplication();
        SdStorage sd = new SdStorage(app);// the external storage can outlive a test: no device of an earlier test's server
        sd.writeValue(app.getString(R.string.device_tmp_user_udid), null, "");
        sd.writeValue(app.getString(R.string.device_tmp_user_md5), null, "");
        for (Class<?> caller : new Class<?>[]{HttpRequestManager.class, CacheAwareCallback.class}) {// nor an earlier server's answers
            // These are private static fields, read with get(null); a renamed field fails the test
            // with NoSuchFieldException.
            java.lang.reflect.Field cache = caller.getDeclaredField("memoryCache");
            java.lang.reflect.Field entries = HttpCache.class.getDeclaredField("entries");
            cache.setAccessible(true);
            entries.setAccessible(true);
            ((java.util.Map<?, ?>) entries.get(cache.get(null))).clear();
        }
        String host = app.getString(R.string.shop_service_host);
        AppServer server = new AppServer(Store.seeded());
        server.start(URI.create(host).getPort());
        return server;
    }

    /** Earlier main screens' status polls would write their own users' counts into this test's preferences. */
    public static void stopStatusPolls() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof UserStatusNotifier.RefreshThread) {
                ((UserStatusNotifier.RefreshThread) thread).running = false;
                thread.interrupt();
            }
        }
        MenuState.notifier = null;
    }

    /** A device the stand-in has registered, as the app keeps it once registered. */
    public static void registerDevice(AppServer server, String udid) {
        // The row is a HashMap copy because Map.of is immutable. Its safe_md5 has to match the
        // value set in the preferences below.
        server.store().table("devices").add(new java.util.HashMap<>(java.util.Map.of("udid", udid, "safe_md5", "m-" + udid)));
        AppPrefs.getInstance().setUdid(udid);
        AppPrefs.getInstance().setSafeMd5("m-" + udid);
    }

    /**
     * Robolectric's native graphics set parts of themselves up on first use; when several image-loading
     * threads come first together, that setup can deadlock with the garbage collector. So the main thread
     * encodes and decodes (bytes, stream, file) once before any screen loads images.
     */
    public static void warmUpNativeGraphics(Context app) throws Exception {
        Bitmap warm = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        warm.compress(Bitmap.CompressFormat.PNG, 100, png);
        warm.compress(Bitmap.CompressFormat.JPEG, 90, new ByteArrayOutputStream());
        BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        BitmapFactory.decodeStream(new ByteArrayInputStream(png.toByteArray()));
        File file = new File(app.getCacheDir(), "warm.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png.toByteArray());
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This decodes only the size, so it returns no bitmap.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        BitmapFactory.Options sampled = new BitmapFactory.Options();
        // A sample size of 2 turns the 2x2 image into 1x1, which exercises the subsampled decode
        // path.
        sampled.inSampleSize = 2;
        BitmapFactory.decodeFile(file.getPath(), sampled);
    }

    /** Runs the main looper until the condition holds (the answers come on other threads). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The limit is 600 rounds of 50 ms, about 30 s, and each round runs whatever the main
        // looper has queued.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked again after the last idle, so an answer that arrives in the
        // final round still counts.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The first ListView under a view. */
    public static ListView findList(View view) {
        // The search is depth-first and looks at the view itself before its children. It returns
        // null when there is no ListView.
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

    /** The texts of the visible TextViews under a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only each view's own visibility is checked, so INVISIBLE and GONE both skip the whole
        // subtree. Empty texts are kept, unlike in StartApp.printTexts.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
