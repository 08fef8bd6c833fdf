/*
 * Base ListActivity that keeps the screen on, reads device identifiers and the stored udid and
 * session, reports resume and pause to MobclickAgent, and adds slide animations to every start and
 * finish. Shop images pass through loadScaledImage and loadImage, which use a saved thumbnail when
 * present. Otherwise loadImage fetches through loadShopImage, which also saves the JPEG, or, with
 * loadAsync, returns a placeholder and fetches on ImageLoadThread for the callback. Loaders passed
 * to register are recycled in onDestroy. createLoader finds a reusable loader among those added
 * through attachLoader.
 */
package selnotia.basic;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import com.selnotia.imagecache.ImageCallback;
import com.selnotia.imagecache.ImageLoader;

import selnotia.db.LocalDb;
import selnotia.http.HttpImageLoader;
import selnotia.imgtop.R;
import selnotia.util.AppStorage;
import selnotia.util.BitmapUtils;
import selnotia.util.Logger;
import selnotia.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SelnotiaBaseListActivity extends ListActivity  implements ImageLoader.RecycleListener, ImageLoader.ImageUtilListener {
    public static String TAG = "SelnotiaBaseListActivity-tag";

    LocalDb dbHelper = null;

    public String imei = null;
    public String imsi = null;
    public String serialNumber = null;
    public String serialNumFallback = null;
    public String shopId = null;
    public String ownerId = null;
    /**
     * Stays "0" when LocalDb holds no udid.
     */
    public String udid = "0";
    public String sessionId = null;

    protected selnotia.http.ServerConfig apiClient = null;

    /* handle image display */

    protected     List<ImageLoader> imageItems = new ArrayList<ImageLoader>();
    /**
     * Loaders that callers can reuse, matched by requested size in createLoader; recycleImages
     * does not touch these.
     */
    protected     List<ImageLoader> cachedImageItems = new ArrayList<ImageLoader>();

    /**
     * Defaults only; onCreate replaces all three with resource values.
     */
    public int imgWidth = 120;
    public int imgHeight = 120;
    public int roundPixels = 10;
    /**
     * False fetches missing images on the calling thread; true fetches them on ImageLoadThread and
     * returns a placeholder first.
     */
    public boolean loadAsync = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before layout is set up so the flag applies to the whole window.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		

        apiClient = new selnotia.http.ServerConfig(this);
        initDeviceIds();
        this.initUdid(this);

        imgWidth = getResources().getInteger(R.integer.img_w);
        imgHeight = getResources().getInteger(R.integer.img_h);
        this.roundPixels = getResources().getInteger(R.integer.round_pix);
    }
    
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    public void startActivity(Intent intent) {
        super.startActivity(intent);

        this.overridePendingTransition(R.anim.s_right_in,
            R.anim.s_left_out);
    }

    public void register(ImageLoader util) {
        if (util != null)
            this.imageItems.add(util);
    }

    /**
     * Returns the first attached loader whose reqWidth and reqHeight both match, otherwise null;
     * it never creates one. For example, with a 120x120 loader attached, 120x120 returns it and
     * 80x80 returns null. Sizes of zero or less always return null.
     */
    public ImageLoader createLoader(int w, int h) {
        ImageLoader ret =  null;

        if (w > 0 && h > 0 && this.cachedImageItems != null && this.cachedImageItems.size() > 0) {
            int i = 0;

            for (i = 0; i < this.cachedImageItems.size(); ++i ) {
                ImageLoader u = this.cachedImageItems.get(i);
                if (u != null && u.reqWidth == w && u.reqHeight == h) {
                    ret = u;
                    Logger.log(TAG, "getExistedImgUtil ret:success");
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Null is rejected; the same loader can be added more than once.
     */
    public boolean attachLoader(ImageLoader u) {
        boolean ret = false;

        if (u != null) {
            this.cachedImageItems.add(u);
            ret = true;
        }

        return ret;
    }

    /**
     * Only loaders passed to register are recycled.
     */
    protected void recycleImages() {
        int i = 0;
        Logger.log(TAG, "into recycleImgs!");
        for (i = 0; i < imageItems.size(); ++i) {
            ImageLoader loader = imageItems.get(i);

            if (loader != null)
                loader.recycleAll();
        }
    }

    public void onDestroy() {
        this.recycleImages();
        super.onDestroy();
    }

    public void startActivityForResult(final Intent intent, final int requestCode) {
        super.startActivityForResult(intent, requestCode);

        this.overridePendingTransition(R.anim.s_right_in,
            R.anim.s_left_out);
    }
    
    /**
     * Uses the reverse of the forward slide used when starting activities, so closing slides the
     * other way.
     */
    public void finish() {
        super.finish();

        this.overridePendingTransition(R.anim.e_left_in,
            R.anim.e_right_out);
    }

    /**
     * session_id is read only when a udid is stored.
     */
    void initUdid(Context ctx) {
        dbHelper = new LocalDb(ctx);
        String tmp = dbHelper.getValue("ibg_udid");
        if (tmp != null) {
            this.udid = tmp;
            sessionId = dbHelper.getValue("session_id");
            Logger.log(TAG, "get udid from sqlite,udid-value:" + tmp);
        } else {
            Logger.log(TAG, "not get udid from network on SelnotiaBaseListActivity ");
        }
    }

    /**
     * Returns the shop_default drawable for a null or "0" id without going to the network, and
     * also when the download fails. A downloaded image is saved as "<imgId>.jpg" at JPEG quality
     * 60 when the storage directory exists; a failed write is logged and the bitmap is still
     * returned.
     */
    public Bitmap loadShopImage(String imgId) {
        String url = apiClient.getUrl(R.string.shop_show_img_url) + "?id=" + imgId;
        Bitmap bitmap = null;

        Logger.log(TAG, "url:" + url);

        if (imgId == null || imgId.equals("0"))
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shop_default);
        else
            bitmap = new HttpImageLoader().loadBitmap(url);

        // Fallback images are never written to storage.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shop_default);
            Logger.log(TAG, "load img from mem shop-default.jpg!");
        } else {
            Logger.log(TAG, "save img from network into sd card!");

            if (AppStorage.create(this).getImgWh32Dir() == null) {
                Logger.log(TAG, "sd card not mount,and not save the img to sd card!");
            } else {
                try {
                    FileOutputStream fos = new FileOutputStream(new File(AppStorage.create(this).getImgWh32Dir() + "/" + imgId + ".jpg"));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                    fos.close();
                } catch (Exception ex) {
                    Logger.log(TAG, "" + (ex != null ? ex.getLocalizedMessage() : "null"));
                }
            }
        }

        return bitmap;
    }

    /**
     * A null or non-numeric id becomes "0", which loadShopImage turns into the default image. If
     * decoding the saved file throws, the exception is logged and null is returned.
     */
    public Bitmap loadImage(String _imgId, ImageCallback cb) {
        Bitmap bitmap = null;
        String imgId = _imgId;

        if (imgId == null || !StringUtils.isNumeric(imgId)) {
                imgId = "0";
        }

        // A saved thumbnail always wins over the network, whatever loadAsync is.
        File pic = AppStorage.create(this).findThumbnail(imgId, "jpg");
        try {
            if (pic != null) {
                Logger.log(TAG, "load img from sd card");
                bitmap = BitmapFactory.decodeStream(new FileInputStream(pic));
            } else if (!this.loadAsync && AppStorage.isExternalStorageAvailable()) {
                Logger.log(TAG, "load img from network!");
                bitmap = this.loadShopImage(imgId);
            } else {
                Logger.log(TAG, "sd card not mount,and ret the default-img!");

                // Without external storage no fetch is tried at all, and the shop_g placeholder is
                // returned. Example: loadAsync true and no saved file, so a thread starts and
                // shop_g comes back at once.
                if (this.loadAsync && AppStorage.isExternalStorageAvailable()) {
                    new ImageLoadThread(imgId, cb).start();
                }

                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shop_g);
            }
        } catch (Exception ex) {
            Logger.log(TAG, "" + ex.getLocalizedMessage());
        }

        return bitmap;
    }

    /**
     * Gets an image off the calling thread and passes it to the callback.
     */
    class ImageLoadThread extends Thread {
        ImageCallback callback = null;
        String imgId = null;

        public ImageLoadThread(String _id, ImageCallback cb) {
            this.imgId = _id;
            this.callback = cb;
        }

        public void run() {
            Logger.log(TAG, "GetImgFromNetworkThread start,and load img-id:" + this.imgId);
            Bitmap b = SelnotiaBaseListActivity.this.loadShopImage(this.imgId);

            String ret = b == null ? "failed" : "success";

            // The callback runs on this worker thread, so callers must post any view changes to
            // the UI thread. Because loadShopImage falls back to the default drawable, the
            // callback can receive that image rather than null.
            if (this.callback != null)
                this.callback.onImageLoaded(b);
            Logger.log(TAG, "GetImgFromNetworkThread start,and load img-id:" + this.imgId + " ret:" + ret);
        }
    }
    
    /**
     * The argument is used as an image id. Null from loadImage returns null; any other bitmap,
     * placeholders included, is scaled to imgWidth by imgHeight and then given rounded corners.
     */
    public Bitmap loadScaledImage(final String shopId, ImageCallback cb) {
        Bitmap b = null;
        Bitmap b2 = null;

        b = this.loadImage(shopId, cb);
        if (b == null) 
            return null;

        b2 = BitmapUtils.scale(b, this.imgWidth, this.imgHeight);
        b2 = BitmapUtils.roundCorners(b2, this.roundPixels);
        
        return b2;
    }

    /**
     * IMEI and IMSI come from TelephonyManager, and ANDROID_ID is only logged. The serial number
     * is read through reflection on the hidden android.os.SystemProperties class.
     */
    public void initDeviceIds() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        this.imei = mTelephonyMgr.getDeviceId(); 
        this.imsi = mTelephonyMgr.getSubscriberId(); 

        String androidID = Settings.Secure.getString(this.getContentResolver(), 
            Settings.Secure.ANDROID_ID);

        // serialNumber
        try { 
            // Calls SystemProperties.get(key, default), so a missing property gives "unknown"
            // rather than null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            this.serialNumber = (String) (get.invoke(c, "ro.serialno", "unknown") );
        } catch (Exception ignored) {
            Logger.log(TAG, "" + ignored.getLocalizedMessage());
        }

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethods()[2];
            this.serialNumFallback = (String) get.invoke(c, "ro.serialno", "Unknown");
        } catch (Exception ignore) {
            Logger.log(TAG, "" + ignore.getLocalizedMessage());
        }

        Logger.log(TAG, "imei:" + imei + ", imsi:" + imsi +  " serialNum1:" + this.serialNumber + 
            ",serialNum2:" + this.serialNumFallback + "androidId:" + androidID);
        // The second reading is used when the first is null or "unknown".
        this.serialNumber = (this.serialNumber != null) && (!this.serialNumber.equals("unknown")) ? this.serialNumber : this.serialNumFallback;
    }

}
