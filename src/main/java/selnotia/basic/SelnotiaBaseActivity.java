/*
 * A shared base screen that other screens build on: it registers their image loaders, pausable
 * widgets, upload boxes and audio players, and drives them through the lifecycle callbacks. On
 * creation it loads display settings from resources and resolves a device id (udid) and its
 * safe_md5. It tries preferences first, then values copied to the SD card, and finally a
 * background thread that posts device and app details to the server; once an id is known it asks
 * for a session id. It also loads shop images and shop info through an SD-card or database cache,
 * falling back to the network, and can hand results back on the main thread.
 */
package selnotia.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.selnotia.AudioPlayLayout;
import com.selnotia.Resumable;
import com.selnotia.imagecache.ImageCallback;
import com.selnotia.imagecache.ImageLoader;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.umeng.analytics.MobclickAgent;

import selnotia.app.ActivityTracker;
import selnotia.db.LocalDb;
import selnotia.db.SdStorage;
import selnotia.imgtop.MenuState;
import selnotia.imgtop.R;
import selnotia.http.HttpAsyncClient;
import selnotia.http.HttpImageLoader;
import selnotia.http.HttpUtil;
import selnotia.http.ServerConfig;
import selnotia.tcp.SelnotiaMsgService;
import selnotia.util.AppStorage;
import selnotia.util.BitmapUtils;
import selnotia.util.ChatMessage;
import selnotia.util.DeviceInfo;
import selnotia.util.Logger;
import selnotia.util.StringUtils;
import selnotia.widget.DialogWidget;
import selnotia.widget.ImageUploadActivity;
import selnotia.widget.ImageUploadLayout;
import selnotia.widget.ServerImageListener;
import selnotia.widget.UserImgsPopWin;
import selnotia.widget.TitleLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shared parent screen. Subclasses and their child views register helpers through the callback
 * interfaces, and the lists below hold them so onResume, onPause and onDestroy can reach every
 * one. Several fields, such as udid, sessionId and shopImgUrl, are filled during onCreate and are
 * read later by the network helpers.
 */
public class SelnotiaBaseActivity extends FragmentActivity implements
		AudioPlayLayout.AudioPlayRequestListener,
		AudioPlayLayout.AudioLayoutRegistry, ImageLoader.RecycleListener,
		ImageLoader.ImageUtilListener, Resumable.ResumableRegistry,
		ImageUploadLayout.ActivityCallback, ImageUploadActivity {

    
	public static String TAG = "SelnotiaBaseActivity-tag";

    /**
     * Static, so it binds to the looper of whichever thread first initializes this class.
     * ImageLoadThread posts through it, which relies on that thread being the main thread.
     */
    final static Handler mainHandler = new Handler();

    protected LocalDb dataStore = null;
	protected String imei = null, imsi = null, serialNumber = null,
			serialNumFallback = null, androidId = null, macAddress = null;
	public String udid = null, safeMd5 = null, sessionId = null;
	protected HttpAsyncClient httpRequester = null;
	protected ServerConfig serverUrls = null;
    protected DialogWidget pendingDialog = null;
	protected String ibgKind = null, appVersion = null, manufacturer = null, deviceModel = null,
			sdkVersion = null, moduleName = null;
    /**
     * imgUtils holds every loader registered for cleanup in recycleImgs. sharedImgUtils holds
     * loaders offered for reuse by size through createLoader.
     */
    protected List<ImageLoader> imgUtils = new ArrayList<ImageLoader>(), sharedImgUtils = new ArrayList<ImageLoader>();
    protected List<Resumable> resumables = new ArrayList<Resumable>();
    protected List<ImageUploadLayout> imageUploadLayouts = new ArrayList<ImageUploadLayout>();
    protected List<AudioPlayLayout> audioPlayLayouts = new ArrayList<AudioPlayLayout>();
    /**
     * Compared against the action of each broadcast in UdidChangeReceiver. Nothing in this class
     * assigns it, so it stays null unless a subclass sets it.
     */
    String udidChangeAction = null;
	BroadcastReceiver udidChangeReceiver = new UdidChangeReceiver();

	/**
	 * Starts at 0, so the first back press always counts as a first press in handleBackPress.
	 */
	private long lastBackPressTime = 0l;
    protected String shopImgUrl = null;
    Bitmap defaultBitmap = null;
	/**
	 * Only defaults. onCreate replaces all three from integer resources, and loadRoundedImage uses
	 * them as the scale size and corner radius.
	 */
	public int imgWidth = 120, imgHeight = 120, roundPixel = 10;
    /**
     * When true, loadImage never downloads on the calling thread. It returns the default bitmap
     * and fetches in ImageLoadThread instead.
     */
    public boolean asyncImgLoad = false;
    TitleLayout titleLayout = null;
    NewsNotifyReceiver newsNotifyReceiver = new NewsNotifyReceiver();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// Must run before initDeviceUdid and the http client, since both depend on the local
		// database.
		dataStore = new LocalDb(this);

	    httpRequester = new HttpAsyncClient(dataStore);
        serverUrls = new ServerConfig(this);
        imgWidth = this.getResources().getInteger(R.integer.img_w);
        imgHeight = this.getResources().getInteger(R.integer.img_h);
        roundPixel = this.getResources().getInteger(R.integer.round_pix);
        shopImgUrl = this.getResources().getString(R.string.shop_show_img_url);
        defaultBitmap =  BitmapFactory.decodeResource(this.getResources(), R.drawable.shop_default);
        

        // Runs last because the udid lookup may call serverUrls and httpRequester, which must
        // already exist.
        initDeviceUdid();
        ActivityTracker.track(this);
	}

    /**
     * The superclass runs first, then analytics, then registered widgets resume and upload boxes
     * re-register their network receivers.
     */
    public void onResume(){
    	Logger.log(TAG, "into onResume!");
        super.onResume();
        MobclickAgent.onResume(this);
        resumeResumables();
        resumeUploadLayouts();
    }
    
    /**
     * Tears down in the reverse order of onResume. Widgets are paused and receivers unregistered,
     * and any playing audio is stopped before the superclass pause.
     */
    public void onPause(){
    	Logger.log(TAG, "into onPause!");
        pauseResumables();
        pauseUploadLayouts();
        
    	stopAudioPlayback();
        MobclickAgent.onPause(this);
        super.onPause();
    }
	
    @Override
    public void addResumable(Resumable layout) {
        resumables.add(layout);
    }

    protected void pauseResumables() {
        for(int i = 0; i < resumables.size(); ++i) {
            resumables.get(i).pause();
        }
    }

    protected void resumeResumables() {
        for(int i = 0; i < resumables.size(); ++i) {
            // Null entries are skipped.
            if(resumables != null && resumables.get(i) != null) {
                resumables.get(i).resume();
            }
        }
    }

    protected void pauseUploadLayouts() {
        for(int i = 0; i < imageUploadLayouts.size(); ++i) {
            imageUploadLayouts.get(i).unregisterNetReceiver();
        }
    }
    
    protected void resumeUploadLayouts() {
        for(int i = 0; i < imageUploadLayouts.size(); ++i) {
            imageUploadLayouts.get(i).registerNetReceiver();
        }
    }

    @Override
    public void setUploadLayout(ImageUploadLayout uploadLayout) {
        imageUploadLayouts.add(uploadLayout);
    }

    /** 云图库：从用户传过的图片里选一张，作为最近的图片上传框的结果 */
    @Override
    public void selectImageFromServer(boolean show) {
        if (show && !imageUploadLayouts.isEmpty()) {
            // The popup's result goes to the most recently registered upload box. Nothing happens
            // when show is false or when no box is registered.
            new UserImgsPopWin(this).show(new ServerImageListener(imageUploadLayouts.get(imageUploadLayouts.size() - 1)));
        }
    }

    @Override
    public boolean onAudioPlayRequest(AudioPlayLayout audioLayout) {
        boolean ret = true;

        if(audioLayout != null &&  audioLayout.getAudioId() != null &&
           audioLayout.getAudioLen() > 0) {
            stopAudioPlayback();
            ret = false;
        }

        return ret;
    }
    @Override
    public void onAudioPlayCompleted(boolean bFinished, String audioId, AudioPlayLayout audioLayout) {
        Logger.log(TAG, "onPlayCompleted ret: " + "bFinish:" + bFinished + ",error:" + audioId);
    }

    @Override
    public void addAudioLayout(AudioPlayLayout audioLayout) {
        // Null layouts are ignored, and a layout already in the list, compared with equals, is not
        // added twice. This means stopAudioPlayback visits each player once.
        if(audioLayout != null) {
            for(int i = 0; i < audioPlayLayouts.size(); ++i) {
                if(audioPlayLayouts.get(i).equals(audioLayout)) {
                    return;
                }
            }
            audioPlayLayouts.add(audioLayout);
        }
    }


    /**
     * Stops only players that report isPlaying, across every registered layout.
     */
    protected void stopAudioPlayback() {
        for(int i = 0; i < audioPlayLayouts.size(); ++i) {
            if(audioPlayLayouts.get(i).isPlaying()) {
                audioPlayLayouts.get(i).stop();
            }
        }
    }


	@Override
    public void register(ImageLoader imgUtil) {
        if(imgUtil != null) {
            imgUtils.add(imgUtil);
        }
    }

    @Override
    public ImageLoader createLoader(int w, int h) {
        if(w > 0 && h > 0 && sharedImgUtils != null &&
           sharedImgUtils.size() > 0) {
            for(int i = 0; i < sharedImgUtils.size(); ++i) {
                ImageLoader img = sharedImgUtils.get(i);
                if(img != null && img.reqWidth == w
                   && img.reqHeight == h) {
                    Logger.log(TAG, "w:" + w + " h:" + h +
                             " sharedImgUtilList-size:" + (sharedImgUtils != null ? sharedImgUtils.size() : 0));
                    Logger.log(TAG, "getExistedImgUtil ret:success");
                    return img;
                }
            }
        }
        return null;
    }

    @Override
    public boolean attachLoader(ImageLoader img) {
        boolean ret = false;
        if(img == null){
            return ret;
        }
        sharedImgUtils.add(img);
        ret = true;
        return ret;
    }

    
	/**
	 * Runs in two passes: first every loader clears its URL cache, then every loader recycles its
	 * bitmaps. Any exception is printed and swallowed, so onDestroy still continues.
	 */
	protected void recycleImgs(){
        Logger.log(TAG, "into recycleImgs!");
        
        try{
            for(int i = 0; i < imgUtils.size(); ++i) {
                ImageLoader imgUtil = imgUtils.get(i);
                if(imgUtil != null) {
                    imgUtil.clearUrlCache();
                }
            }
            
            for(int i = 0; i < imgUtils.size(); ++i) {
                ImageLoader imgUtil = imgUtils.get(i);
                if(imgUtil != null) {
                    imgUtil.recycleAll();
                }
            }
		} catch(Exception e) {
            e.printStackTrace();
		}
		
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The switch has no cases, so every item falls through and the method reports the item as
        // unhandled.
        switch (item.getItemId()) {

 
        default:
            break;

        }
        return false;
    }

    /**
     * Every forward navigation from subclasses slides in from the right. finish plays the mirror
     * animation.
     */
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
    }

    public void startActivityForResult(Intent intent,int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
    }
    public void finish()    {
        super.finish();
        overridePendingTransition(R.anim.e_left_in, R.anim.e_right_out);
    }
	
	/**
	 * Resolves the id in three steps. First preferences: the id counts as missing if it is null or
	 * "0", or if the md5 is null. Next the SD-card copy, which is written into the local database
	 * even when it is null. If it is still missing, device and app details are collected and
	 * UdidRetryThread asks the server. Otherwise the fields are set and a session is requested
	 * straight away.
	 */
	public void initDeviceUdid() {
        String udidTmp = AppPrefs.getInstance().getUdid();
        String userMd5Tmp = AppPrefs.getInstance().getSafeMd5();
        if(udidTmp == null || udidTmp.equals("0") || userMd5Tmp == null) {
            SdStorage sdStorage = new SdStorage(dataStore.getContext());
            udidTmp = sdStorage.readValue(getString(R.string.device_tmp_user_udid));
            userMd5Tmp = sdStorage.readValue(getString(R.string.device_tmp_user_md5));
            dataStore.setValue("ibg_udid", udidTmp, "");
            dataStore.setValue("safe_md5", userMd5Tmp, "");
            Logger.log(TAG, "get device-tmp-udid from sd! udid:" + udidTmp);
        }
        if(udidTmp == null || udidTmp.equals("0") || userMd5Tmp == null){
            loadDeviceIds();
            loadAppInfo();
            new UdidRetryThread().start();
        }
        else {
            udid = udidTmp;
            safeMd5 = userMd5Tmp;
            Logger.log(TAG, "get udid from sqlite,udid-value:" + udid);
            requestSessionId();
        }
	}
	
	@Override
	public void onDestroy() {
	    Logger.log(TAG, "onDestroy():" + this);

	    // Bitmaps are recycled first. Nulling serverUrls afterwards also lets a running
	    // UdidRetryThread exit on its next check.
	    recycleImgs();
        try {
            dataStore = null;
            httpRequester = null;
            serverUrls = null;
        }catch(Exception ex){
            ex.printStackTrace();
        }
		super.onDestroy();
	}
	
	/**
	 * A blocking POST, so it must stay off the main thread. The shown caller is UdidRetryThread.
	 * It returns true only when handleUdidResponse accepts the reply.
	 */
	boolean fetchUdidFromServer() {
		String ibgUdidUrl = serverUrls.getUrl(R.string.phone_user_udid_url);
		return handleUdidResponse(HttpUtil.postForJson(ibgUdidUrl, "imei", imei, "imsi", imsi,
                "serial_num", serialNumber, "mac", macAddress,"android_id",androidId, "ibg_kind", ibgKind, "ibg_ver", appVersion,
                "m", manufacturer, "model", deviceModel, "sdk_ver", sdkVersion, "module", moduleName
		));
	}
	
	/**
	 * Stores session_id in the field and the database only when the JSON has ret true. A missing
	 * key or a malformed value is logged and leaves sessionId unchanged.
	 */
	void saveSessionId(JSONObject json) {
        if(json != null) {try {
            Logger.log(TAG, "session-id-json received");

            if (json != null && json.getBoolean("ret") == true) {
                sessionId = json.getString("session_id");
                if (dataStore.getValue("session_id") == null) {
                    dataStore.setValue("session_id", sessionId, "");
                } else {
                    dataStore.setValue("session_id", sessionId, "");
                }
            }
        }catch(Exception ex) {
            Logger.log(TAG, "" + (ex != null ? ex.getLocalizedMessage() : "null"));
        }}
	}
	
	void requestSessionId(){
        // The message service is started with the current udid every time, even when a session id
        // is already saved. An HTTP request is made only when preferences hold no session id.
        startService(new Intent(this, SelnotiaMsgService.class).putExtra("phone_uid", udid));
        sessionId = AppPrefs.getInstance().getSid();
        if(sessionId == null) {
            String url = serverUrls.getUrl(R.string.get_sessionid_url);
            httpRequester.postJson(url, new SessionIdCallback(this), new Object[]{"udid", udid, "safe_md5", safeMd5});
        }
	}
	
	/**
	 * The udid and safe_md5 keys are read before ret is checked. A reply missing either key
	 * throws, is logged, and gives false. Success also requires ret true, a udid that passes
	 * isValidId, and a non-empty md5.
	 */
	boolean handleUdidResponse(JSONObject json) {
		boolean ret = false;
		if( json != null ){try {
				String udidTmp = json.getString("udid");
				String userIdTmp = json.getString("safe_md5");
				Logger.log(TAG, "dealUdidRetJson:" + udidTmp);
				Logger.log(TAG, "dealUdidRetJson-ret:" + json.getString("ret"));
				
				if( json.getBoolean("ret") == true ) {
					if( udidTmp != null && StringUtils.isValidId(udidTmp) &&
						userIdTmp != null && userIdTmp.length() > 0 ) {
                        dataStore.setValue("ibg_udid", udidTmp, "");
                        dataStore.setValue("safe_md5", userIdTmp, "");
                        // save device-udid for tmp
                        if((dataStore.getValue(getString(R.string.device_tmp_user_udid))) == null ||
                           dataStore.getValue(getString(R.string.device_tmp_user_md5)) == null ) {
                            Logger.log(TAG, "save device-tmp-udid:" + udidTmp);
						    dataStore.setValue(getString(R.string.device_tmp_user_udid), udidTmp, "");
						    dataStore.setValue(getString(R.string.device_tmp_user_md5), userIdTmp, "");
						    SdStorage sdStorage = new SdStorage(dataStore.getContext());
                            sdStorage.writeValue(getString(R.string.device_tmp_user_udid), udidTmp, "");
                            sdStorage.writeValue(getString(R.string.device_tmp_user_md5), userIdTmp, "");
                        }
                        udid = udidTmp;
						safeMd5 = userIdTmp;

                        // A new session is requested at once with the freshly accepted id.
                        requestSessionId();
                        ret = true;
					}
				} else {
	                Logger.log(TAG, "dealUdidRetJson-failed-msg:" + json.getString("msg"));
				}
			} catch(Exception ie) {
               Logger.log(TAG, "" + ie.getLocalizedMessage());
			}
		}
        return ret;
	}
	
	/**
	 * The counter starts at 0, is bumped before each try, and the loop runs while it is at most 3.
	 * That gives up to four attempts (rt 1 to 4), with 2000 ms sleeps between them. Device details
	 * are reloaded on each pass. The loop ends early on success, or when onDestroy has nulled
	 * serverUrls.
	 */
	class UdidRetryThread extends Thread {
		public void run() {
			int rt = 0;
			int repeat_max_count = 3;
			int sleep_time_between_retry = 2000;
			while( rt <= repeat_max_count ) {
				rt += 1;
                loadDeviceIds();
                loadAppInfo();
				if( serverUrls == null || fetchUdidFromServer() == true ) {
					break;
				}
				try {
					sleep(sleep_time_between_retry);
				} catch (Exception e) {
				}
				Logger.log(TAG, "forceGetIbgUdid now!");
			}
		}
	}
	
	public void loadDeviceIds(){
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        imei = mTelephonyMgr.getDeviceId();         // 取出IMEI：
        imsi = mTelephonyMgr.getSubscriberId();     // 须加上uses-permission><uses-permission
        // The Android id is kept in the field and in a local copy that is used only for the log
        // line below.
        String deviceAndroidId = androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        try{
        	// SystemProperties is reached by reflection. Its get(key, default) call returns
        	// "unknown" when ro.serialno is unset, and any reflection failure is only logged.
        	Class<?> c = Class.forName("android.os.SystemProperties");
	        Method get = c.getMethod("get", String.class, String.class );
	        serialNumber = (String)(get.invoke(c, "ro.serialno", "unknown" ));
        }  catch(Exception ex){
        	Logger.log(TAG, "" + ex.getLocalizedMessage());
        }
        
        try {
            Class<?> c;
            Method[] methods;
            c = Class.forName("android.os.SystemProperties");
            methods = c.getMethods();
            
            String sn = "Unknown";
            Object[] mParams = new Object[]{new String("ro.serialno"),
                                            new String("Unknown")};
            // Second attempt at the serial: it calls whichever method getMethods lists third, with
            // the key and "Unknown" as arguments. Its result goes to serialNumFallback.
            sn = (String)(methods[2].invoke(c,mParams));
            serialNumFallback = sn; 
       } catch (Exception ex) {
       	Logger.log(TAG, "" + ex.getLocalizedMessage());
    }
       
		Logger.log(TAG, "imei:" + imei + ", imsi:" + imsi + " serialNum1:" + serialNumber + ",serialNum2:" + serialNumFallback + "androidId:" + deviceAndroidId);
        // The first serial is kept unless it is null or exactly "unknown". In that case the
        // fallback is used, which may itself be null or "Unknown".
        serialNumber = serialNumber != null && !serialNumber.equals("unknown") ? serialNumber : serialNumFallback;
	}
	
	protected void loadAppInfo(){
			ibgKind = getResources().getString(R.string.ibg_kind);
			appVersion = getResources().getString(R.string.version);

            manufacturer = DeviceInfo.getManufacturer();
            deviceModel = DeviceInfo.getModel();
			// The SDK version and module are turned into strings so they can go into the POST as
			// text.
			sdkVersion = "" + DeviceInfo.getSdkVersion();
			moduleName = "" + DeviceInfo.getModule();
	}

    void initViews()
    {

    }
	/**
	 * This is a double-press-to-exit check. Suppose back_press_time is 2000 ms: a press at t=0
	 * shows the tip and records the time, and a press at t=1500 finishes the screen and returns
	 * true. A second press at t=2500 would instead show the tip again and restart the window.
	 */
	public boolean handleBackPress(){
        boolean ret = false;
        if((System.currentTimeMillis() - lastBackPressTime) > getResources().getInteger(R.integer.back_press_time)){
            Toast.makeText(this,getResources().getString(R.string.back_press_tips),Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }else{
            finish();
            ret = true;
        }

        return ret;
	}

    @Override
    public void onBackPressed() {
        // Any Throwable from the default back handling is printed and swallowed instead of
        // crashing the screen.
        try {
            super.onBackPressed();
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Blocking download. The URL is service path + shopImgUrl + "?id=" + imgId. A null id or "0"
     * skips the network, and a failed download also gives the default bitmap. Only downloaded
     * images are cached, as JPEG at quality 60, for example id 42 becomes "<wh32 dir>/42.jpg".
     * Nothing is written when that directory is unavailable.
     */
    public Bitmap downloadImage(String imgId)
    {
        String imgUrl = serverUrls.getServicePath() + shopImgUrl + "?id=" + imgId;
        Bitmap bmp = null;

        Logger.log(TAG, "url:" + imgUrl);

        if(imgId != null && imgId.equals("0") == false) {
            bmp = new HttpImageLoader().loadBitmap(imgUrl);
        }else {
            bmp = defaultBitmap;
        }

        if( bmp == null) {
            bmp = defaultBitmap;

            Logger.log(TAG , "load img from mem shop-default.jpg!");
        } else {
            Logger.log(TAG, "save img from network into sd card!");
            if (AppStorage.create(this).getImgWh32Dir() == null) {
                Logger.log(TAG, "sd card not mount,and not save the img to sd card!");
            } else {
                try {
                    String fn = AppStorage.create(this).getImgWh32Dir() + "/" + imgId + ".jpg";
                    FileOutputStream out = new FileOutputStream(new File(fn));
                    bmp.compress(Bitmap.CompressFormat.JPEG, 60, out);
                    out.close();

                } catch (Exception e) {
                    Logger.log(TAG, "" + (e != null ? e.getLocalizedMessage() : "null"));
                }
            }
        }
        return bmp;
    }
    public Bitmap loadImage(String imgId, ImageCallback callback)
    {
        Bitmap bmp = null;

        // Null or invalid ids are mapped to "0". This id reaches downloadImage in the sync branch,
        // which returns the default bitmap for it.
        if(imgId == null || StringUtils.isValidId(imgId)== false) {
            imgId = "0";
        }

        // The SD-card thumbnail is preferred whenever it is found, whatever the async setting.
        File img = AppStorage.create(this).findThumbnail(imgId, "jpg");
        try {
            if (img != null) {
                Logger.log(TAG, "load img from sd card");
                bmp = BitmapFactory.decodeFile(img.getPath());
            } else {
                // Here the default bitmap is returned right away. Only when async mode is on and
                // storage is available does a background thread start, and it later passes the
                // real bitmap to the callback. With storage missing, the callback is never called.
                if (asyncImgLoad == true || AppStorage.isExternalStorageAvailable() == false) {
                    Logger.log(TAG, "sd card not mount,and ret the default-img!");
                    if(asyncImgLoad && AppStorage.isExternalStorageAvailable() == true){
                        new ImageLoadThread(imgId, callback).start();
                    }
                    bmp = defaultBitmap;
                } else {
                    Logger.log(TAG, "load img from network!");
                    // In sync mode the download runs on the calling thread.
                    bmp = downloadImage(imgId);
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "" + e.getLocalizedMessage());
        }

        return bmp;
    }

    /**
     * Returns null only when loadImage returns null. Otherwise it scales to imgWidth x imgHeight
     * and then rounds the corners by roundPixel, so any placeholder is rounded too.
     */
    public Bitmap loadRoundedImage(String imgId, ImageCallback callback)
    {
        Bitmap roundImg = null;
        Bitmap bmp = loadImage(imgId, callback);

        if(bmp == null){
            return roundImg;
        }

        roundImg = BitmapUtils.roundCorners(BitmapUtils.scale(bmp,imgWidth,imgHeight),roundPixel);
        return roundImg;
    }

    /**
     * Writes the private mShowing flag declared on the dialog's direct superclass through
     * reflection. If that field does not exist, the exception is printed and the dialog is left
     * unchanged.
     */
    void setDialogShowing(DialogInterface dialog, boolean isShowing){
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            field.setAccessible(true);
            field.set(dialog, isShowing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads off the main thread and always posts one delivery, even when the bitmap is null.
     * In practice downloadImage falls back to the default bitmap.
     */
    class ImageLoadThread extends Thread {
        ImageCallback listener = null;
        String imgId = null;

        public ImageLoadThread(String imgId, ImageCallback listener) {
            this.imgId = imgId;
            this.listener = listener;
        }

        @Override
        public void run() {
            Logger.log(TAG, "GetImgFromNetworkThread start,and load img-id:" + imgId);
            Bitmap bmp = downloadImage(imgId);

            String ret = bmp == null ? "failed" : "success";
            mainHandler.post(new BitmapDelivery(listener, bmp));
            Logger.log(TAG, "GetImgFromNetworkThread start,and load img-id:" + imgId + " ret:" + ret);
        }
    }

    /**
     * Runs on the main looper, so the callback may touch views. A null listener is silently
     * skipped.
     */
    class BitmapDelivery implements Runnable {
        ImageCallback listener = null;
        Bitmap bitmap = null;

        public BitmapDelivery(ImageCallback listener, Bitmap bitmap) {
            this.listener = listener;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onImageLoaded(bitmap);
            }
        }
    }

    class UdidChangeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // If the action matches, the udid is reloaded from preferences. safeMd5 and sessionId
            // are left as they were.
            if((action != null) && action.equals(udidChangeAction)){
                String udid_tmp = udid;
                udid = AppPrefs.getInstance().getUdid();
                Logger.log(TAG,"login action-->reget:ibg_udid  old:" + udid_tmp + " new:" + udid);
            }
        }
    }

    class NewsNotifyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(TAG,"newsNotifyReceiver-onReceive:" + MenuState.notifier);
            // The title bar is refreshed only when the shared notifier exists and has unread
            // counts. A missing titleLayout makes this a no-op.
            if(MenuState.notifier != null && MenuState.notifier.hasUnreadCounts() == true) {
                if (titleLayout != null) {
                    titleLayout.initRetButton();
                }
            }
        }
    }

    /**
     * Blocking POST using the current session id and udid. On ret true it caches the raw JSON
     * under "shop_info:<shopId>" and returns it. A false ret, a null reply or a parse error gives
     * null.
     */
    public JSONObject fetchShopInfo(String shopId) {
        JSONObject json = null;
        String shopInfoUrl = serverUrls.getUrl(R.string.shop_info_url);
        Logger.log(TAG, "url:" + shopInfoUrl);
        json = HttpUtil.postForJson(shopInfoUrl, "s_id", sessionId,
                "s_udid", udid, "shop_id", shopId);
        if (json != null) {
            try {
                if (json.getBoolean("ret") == true) {
                    if (dataStore.getValue("shop_info:" + shopId) == null) {
                        dataStore.setValue("shop_info:" + shopId, json.toString(), "");
                    } else {
                        dataStore.setValue("shop_info:" + shopId, json.toString(), "");
                    }
                    return json;
                }
            } catch (Exception e) {
                Logger.log(TAG, "" + (e != null ? e.getLocalizedMessage() : "null"));
                return null;
            }
        }

        return null;
    }

    /**
     * Invalid ids return null at once. With bFetch true, a missing or unparsable cache entry is
     * fetched synchronously. With bFetch false it returns the cached object, or null and starts
     * ShopInfoThread, so a later call finds the cache filled.
     */
    public JSONObject getShopInfo(String shopId, boolean bFetch){
        JSONObject shopInfo = null;
        if(StringUtils.isValidId(shopId) == false){
            return shopInfo;
        }
        new ChatMessage();
        String shopJsonStr = dataStore.getValue("shop_info:" + shopId);
        if(shopJsonStr == null && bFetch == true ) {
            shopInfo = fetchShopInfo(shopId);
        } else if( shopJsonStr != null){
            try {
                shopInfo = new JSONObject(shopJsonStr);
            } catch (Exception ignored) {
                if(bFetch == true ) {
                    shopInfo = fetchShopInfo(shopId);
                }
            }
        }
        if(shopInfo == null && bFetch == false ){
            new ShopInfoThread(shopId).start();
        }
        return shopInfo;
    }

    /**
     * Both branches write the same key, so the result is simply the database's setValue outcome.
     */
    public boolean saveShopInfo(String shop_id, String json){
        boolean ret = false;

        if(dataStore.getValue("shop_info:" + shop_id) == null){
            ret = dataStore.setValue("shop_info:" + shop_id,
                                            json, "");
        }else{
            ret = dataStore.setValue("shop_info:" + shop_id,
                                        json, "");
        }
        return ret;
    }

    /**
     * Background fill of the shop cache. fetchShopInfo already stores successful replies, and
     * saving again here writes the same JSON under the same key.
     */
    class ShopInfoThread extends Thread {
        String shopId = null;

        ShopInfoThread(String shopId) {
            this.shopId = shopId;
        }

        public void run() {

            JSONObject json = fetchShopInfo(shopId);
            Logger.log(TAG, "into GetShopInfoThread-run! ret-json:" + json);
            if (json != null) {
                saveShopInfo(shopId, json.toString());
            }
        }
    }

    public void showToast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    // 本版本是试用版：不能私信商家、发布商家评论
    public boolean isTrialVersion() {
        // Constant true, so every caller takes the restricted trial path.
        return true;
    }

    /** 跟商家联系的请求：和上一次是同一个商家（连续两次）时返回 titleDesc，否则为 null；并记下这一次 */
    public String shoutMsgCheckDblLocalTitleDesc(String titleDesc, String shopId) {
        // The previous id is read before being overwritten. For example, with a stored "7", a call
        // with "7" returns titleDesc, while a call with "9" returns null and stores "9". shopId
        // must not be null, or the equals call throws.
        String lastShopId = dataStore.getValue("last_msg_shop_id");
        dataStore.setValue("last_msg_shop_id", shopId, "");
        return shopId.equals(lastShopId) ? titleDesc : null;
    }

    /** 再确认一次：选 positive 才打开 intent */
    public static void showDoubleCheckDialog(final Activity activity, String title, String desc,
            String positive, String negative, final Intent intent) {
        // The negative button has no listener, so it only dismisses. The intent is started from
        // the given activity, not from this class.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(desc)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(negative, null).create().show();
    }
}
