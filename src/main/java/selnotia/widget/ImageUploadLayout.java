/*
 * Lets the user pick an image from the album, the camera or a server library, optionally crop it,
 * scale it to one of five size levels, preview it, save it as a temporary JPEG and upload it. The
 * current level (1 to 5) picks an edge length from SIZES. It follows the network type through
 * refreshNetStatus and the user's choice through the radio group. Picks arrive through
 * onActivityResult, which the host activity is expected to forward, with request codes 3021
 * (crop), 3023 (camera) and 10001 (album). Each of these sets pickedUri or pickedBitmap and then
 * calls updatePreview, which writes uploadFile again. upload sends that file asynchronously, and
 * onUploadResult, posted to the handler, copies the file into the image cache under the returned
 * id and tells the listener. configure must run before the camera or crop actions, because they
 * start activities through the activity field.
 */
package selnotia.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotia.imagecache.BitmapHolderDrawable;
import com.selnotia.imagecache.CutImageLoader;
import com.selnotia.imagecache.ImageLoader;

import selnotia.db.LocalDb;
import selnotia.http.HttpCallback;
import selnotia.http.ServerConfig;
import selnotia.imgtop.R;
import selnotia.util.AppStorage;
import selnotia.util.BitmapUtil;
import selnotia.util.BitmapUtil.FitMode;
import selnotia.util.Logger;
import selnotia.util.NetworkUtil;
import selnotia.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.json.JSONObject;

public class ImageUploadLayout extends LinearLayout {

	public static String TAG = "ImageUploadLayout-TAG";

	/**
	 * msg is a server or exception message on failure. imgId may still hold the id from an earlier
	 * successful upload.
	 */
	public static interface UploadListener {

		public void onResult(boolean result, String msg, String imgId);

	}

	/**
	 * When the view's context implements this, initView passes the new layout to it.
	 */
	public static interface ActivityCallback {

		public void setUploadLayout(ImageUploadLayout uploadLayout);

	}

	protected Context context = null;

	ImageView showImageView = null;
	TextView netStatusText = null;
	TextView imgSizeText = null;
	Button selectButton = null;
	Button cutButton = null;
	Button uploadButton = null;
	RadioGroup sizeRadioGroup = null;

	/**
	 * initView replaces this array with one sized to sizeRadioIds.
	 */
	RadioButton[] sizeRadios = new RadioButton[5];
	/**
	 * The order matches the levels: the radio at index i stands for level i+1.
	 */
	int[] sizeRadioIds = { R.id.tx_radio, R.id.small_radio, R.id.middle_radio,
			R.id.big_radio, R.id.origin_radio

	};

	/**
	 * Levels 1 to 5 double as size levels, and SIZES is indexed with level-1.
	 */
	public static int LEVEL_UNKNOWN = 0;
	public static int LEVEL_MOBILE = 1;
	public static int LEVEL_WIFI = 2;

	public static int LEVEL_SMALL = 3;
	public static int LEVEL_MIDDLE = 4;
	public static int LEVEL_ORIGIN = 5;

	/**
	 * Level to edge length: 1 is 120, 2 is 250, 3 is 500, 4 is 1000 and 5 is 3000.
	 */
	public static int SIZES[] = { 120, 250, 500, 1000, 3000 };

	public static String JPG_SUFFIX = ".jpg";

	int currentLevel = LEVEL_UNKNOWN;
	int defaultLevel = LEVEL_UNKNOWN;

	int imgSize = 0;

	int aspectX = 0;
	int aspectY = 0;

	String udid = null;
	String imgId = null;

	LocalDb prefs = null;
	UploadListener uploadListener = null;

	String uploadUrl = null;

	String postFileName = null;

	selnotia.http.HttpAsyncClient uploader = null;

	HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

	CutImageLoader imageCache = null;
	/**
	 * Read only once, in initView, to build imageCache. Changing it afterwards does not affect
	 * that loader.
	 */
	public int maxBitmapSize = 1000;

	public static String NET_STATUS_ACTION = "selnotia.net_status.change";

	/**
	 * initView registers this receiver, so each instance is registered from construction. Only
	 * unregisterNetReceiver undoes that registration.
	 */
	BroadcastReceiver netStatusReceiver = new NetStatusReceiver();

	class NetStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			refreshNetStatus();

		}

	}

	public void registerNetReceiver() {

		IntentFilter filter = new IntentFilter(NET_STATUS_ACTION);

		context.registerReceiver(netStatusReceiver, filter);

	}

	public void unregisterNetReceiver() {

		context.unregisterReceiver(netStatusReceiver);

	}

	/**
	 * A null listener falls back to the default toast listener, so onUploadResult can call
	 * uploadListener without a null check.
	 */
	public void setUploadListener(UploadListener listener) {

		uploadListener = listener;

		uploadListener = uploadListener == null ? defaultUploadListener
				: uploadListener;

	}

	/**
	 * The capture path is stored in prefs under TMP_CAPTURE_FILE. This lets getTmpCaptureUri
	 * rebuild the URI from prefs when the camera result carries no data URI.
	 */
	View.OnClickListener cameraClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent;

			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			String tmpDir = AppStorage.findDistrictFile(context, "tmp_img");

			if (tmpDir == null) {
				Toast.makeText(context, "创建临时图片文件失败，请检测SD卡是否挂载！", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			tmpFileName = "tmp_" + System.currentTimeMillis() + JPG_SUFFIX;

			Uri uri = Uri.fromFile(new File(tmpDir + "/" + tmpFileName));

			prefs.setValue(TMP_CAPTURE_FILE, uri.getPath(), null);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// 3023: handled as a camera capture in onActivityResult
			activity.startActivityForResult(intent, 3023);
		}
	};

	/**
	 * The chosen image's content URI comes back as the intent data of request 10001.
	 */
	View.OnClickListener albumClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent;

			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");

			// 10001: handled as a system album pick in onActivityResult
			activity.startActivityForResult(intent, 10001);

		}
	};

	/**
	 * Does nothing unless the context is an ImageUploadActivity.
	 */
	View.OnClickListener cloudClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			ImageUploadActivity activity = null;

			if (context instanceof ImageUploadActivity) {
				activity = (ImageUploadActivity) context;
				activity.selectImageFromServer(true);
			}

		}
	};

	/**
	 * Must stay equal to the 3021 case in onActivityResult, which reads the cropped file.
	 */
	int requestCodeCrop = 3021;

	int outputWidth = 100;
	int outputHeight = 100;

	String tmpFileName = null;

	Bitmap pickedBitmap = null;
	Uri pickedUri = null;
	Uri captureUri = null;

	public static String TMP_CROP_FILE = "img.uploadlayout.tmp.crop.file";

	public static String TMP_CAPTURE_FILE = "img.uploadlayout.tmp.capture.file";

	Bitmap previewBitmap = null;

	File uploadFile = null;
	Uri cropUri = null;

	boolean hasPicked = false;
	boolean uploading = false;

	Activity activity;

	/**
	 * The udid is read before setPostFileName, because the default post name is built from it. The
	 * local prefs variable hides the field of the same name.
	 */
	public void configure(String udid, int defaultLevel, Activity activity,
			String uploadUrl, String postFileName) {

		this.activity = activity;
		setUrl(uploadUrl);

		LocalDb prefs = new LocalDb(context);
		this.udid = prefs.getValue("ibg_udid");

		setPostFileName(postFileName);

		// Out-of-range levels become LEVEL_WIFI (2). A mobile default also forces a 1:1 crop
		// aspect.
		if (defaultLevel < LEVEL_MOBILE || defaultLevel > LEVEL_ORIGIN)
			defaultLevel = LEVEL_WIFI;

		if (defaultLevel == LEVEL_MOBILE) {

			setAspect(1, 1);
		}

		this.defaultLevel = defaultLevel;

		// On wifi, currentLevel keeps the LEVEL_ORIGIN value set by refreshNetStatus. Otherwise
		// the default level is applied and its radio is checked.
		if (!(getNetStatusName() + "").equals("WIFI网络")) {
			currentLevel = this.defaultLevel;
			selectSizeRadio();
		}

	}

	public void setAspect(int x, int y) {

		aspectX = x;
		aspectY = y;

	}

	public void setUrl(String url) {

		uploadUrl = url;

		if (uploadUrl == null)
			uploadUrl = (new ServerConfig(context))
					.getUrl(R.string.comm_up_img_url);

	}

	/**
	 * With a null name the result is udid + "_user". If udid is still null, string concatenation
	 * gives the text null followed by _user.
	 */
	public void setPostFileName(String name) {

		postFileName = name;

		if (postFileName == null)
			postFileName = udid + "_user";

	}

	/**
	 * Checking a radio triggers the group's change listener once it is registered, which sets
	 * currentLevel again and calls updatePreview. The calls inside initView run before that
	 * listener is attached.
	 */
	protected void selectSizeRadio() {

		if (currentLevel < LEVEL_MOBILE || currentLevel > LEVEL_ORIGIN)
			currentLevel = LEVEL_WIFI;

		sizeRadios[currentLevel - 1].setChecked(true);

	}

	public ImageUploadLayout(Context context, AttributeSet set) {
		super(context, set);
		initView(context);
	}

	public ImageUploadLayout(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * The returned labels also act as state: configure and refreshNetStatus compare against the
	 * wifi label.
	 */
	public String getNetStatusName() {

		int netType = NetworkUtil.getNetworkType(context);

		// network type 1 is mobile data, 2 is wifi
		return netType == 1 ? "手机流量"
				: (netType == 2 ? "WIFI网络" : "未知");
	}

	/**
	 * On wifi the level becomes 5. Otherwise it becomes defaultLevel, which is still 0 during
	 * initView, so selectSizeRadio clamps it to 2 (250). updatePreview does nothing until an image
	 * has been picked.
	 */
	void refreshNetStatus() {

		String netStatus = getNetStatusName() + "";

		netStatusText.setText(netStatus);

		if (netStatus.equals("WIFI网络"))
			currentLevel = LEVEL_ORIGIN;
		else
			currentLevel = defaultLevel;

		selectSizeRadio();

		updatePreview();

	}

	protected void initView(Context context) {

		this.context = context;

		if (context instanceof ActivityCallback)
			((ActivityCallback) context).setUploadLayout(this);

		prefs = new LocalDb(context);

		imageCache = new CutImageLoader(context, maxBitmapSize, maxBitmapSize);

		uploader = new selnotia.http.HttpAsyncClient(prefs);

		uploadListener = defaultUploadListener;

		LayoutInflater.from(context).inflate(R.layout.img_upload_layout, this,
				true);
		showImageView = (ImageView) findViewById(R.id.show_img);
		netStatusText = (TextView) findViewById(R.id.net_status);
		imgSizeText = (TextView) findViewById(R.id.img_size);

		selectButton = (Button) findViewById(R.id.select_btn);
		cutButton = (Button) findViewById(R.id.cut_btn);
		cutButton.setVisibility(View.GONE);
		uploadButton = (Button) findViewById(R.id.upload_btn);

		sizeRadioGroup = (RadioGroup) findViewById(R.id.img_size_radio_group);

		sizeRadios = new RadioButton[sizeRadioIds.length];

		for (int i = 0; i < sizeRadioIds.length; i++)
			sizeRadios[i] = (RadioButton) findViewById(sizeRadioIds[i]);

		// This value is overwritten straight away by refreshNetStatus just below.
		currentLevel = LEVEL_SMALL;

		refreshNetStatus();

		selectSizeRadio();

		registerNetReceiver();

		initLoadingPopup();

		// Maps the checked radio id to level i+1. An unknown id leaves the level as it is but
		// still rebuilds the preview.
		sizeRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup rg, int checkedId) {

						for (int i = 0; i < sizeRadioIds.length; i++)
							if (checkedId == sizeRadioIds[i]) {

								currentLevel = (i + 1);

								break;
							}

						updatePreview();

					}
				});

		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				upload();

			}
		});

		cutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (uploadFile == null) {

					showSourceDialog();

				} else {

					// A camera pick with no URI falls back to the capture path stored in prefs. If
					// neither a bitmap nor a URI exists, nothing happens.
					if (pickedBitmap != null || pickedUri != null) {

						if (pickedUri == null)
							pickedUri = getTmpCaptureUri();

						Intent intent = getImageCutIntent();

						ImageUploadLayout.this.activity.startActivityForResult(
								intent, requestCodeCrop);
					}

				}

			}
		});

		selectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showSourceDialog();

			}
		});

		showImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With nothing picked, tapping the preview opens the source dialog. Otherwise it
				// starts a crop of the picked image.
				if (!hasPicked && pickedBitmap == null && pickedUri == null)
					showSourceDialog();
				else {

					if (pickedUri == null)
						pickedUri = getTmpCaptureUri();

					Intent intent = getImageCutIntent();

					ImageUploadLayout.this.activity.startActivityForResult(
							intent, requestCodeCrop);

				}

			}
		});

	}

	/**
	 * Each call makes a new timestamped path and stores it under TMP_CROP_FILE. The 3021 result
	 * later reads it back through getTmpUri. Returns null when the tmp_img folder cannot be found.
	 */
	Uri createTmpUri() {

		String sdDir = AppStorage.findDistrictFile(context, "tmp_img");

		if (sdDir != null) {

			String sdTempFile = sdDir + "/tmp_" + System.currentTimeMillis()
					+ ".jpg";
			prefs.setValue(TMP_CROP_FILE, sdTempFile, null);

			return Uri.fromFile(new File(sdTempFile));

		} else {

			return null;

		}

	}

	Uri getTmpUri() {

		String tmpCropPath = prefs.getValue(TMP_CROP_FILE);

		return Uri.fromFile(new File(tmpCropPath));

	}

	String tmpCapturePath = null;

	/**
	 * Also stores the path and URI in fields. Returns null when no capture path has been saved.
	 */
	Uri getTmpCaptureUri() {

		long expireDelta = 3 * 1000;

		long expireTime = System.currentTimeMillis() - expireDelta;

		tmpCapturePath = prefs.getValue(TMP_CAPTURE_FILE);

		captureUri = tmpCapturePath != null ? Uri
				.fromFile(new File(tmpCapturePath)) : null;

		Logger.info(TAG, "getTmpCaptureUri:" + captureUri
				+ " tmpCapturePath:" + tmpCapturePath);

		return captureUri;

	}

	/**
	 * Crops pickedUri, so that must be set first. The output edge is capped at SIZES[3]: level 5
	 * (3000) crops to 1000, and level 2 crops to 250. The aspect is 0:0 unless setAspect ran. With
	 * return-data false, the crop result comes back only as the file at cropUri.
	 */
	public Intent getImageCutIntent() {

		Intent intent = new Intent("com.android.camera.action.CROP", pickedUri);

		intent.setDataAndType(pickedUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", this.aspectX);
		intent.putExtra("aspectY", this.aspectY);

		int targetSize = SIZES[currentLevel - 1];

		if (targetSize > SIZES[LEVEL_MIDDLE - 1])
			targetSize = SIZES[LEVEL_MIDDLE - 1];

		intent.putExtra("outputX", targetSize);
		intent.putExtra("outputY", targetSize);

		cropUri = createTmpUri();
		Logger.info(TAG, "getImageCutIntent-createTempUri():" + cropUri);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);

		return intent;
	}

	void showSourceDialog() {

		MyAlertDialog dialog = MyAlertDialog.create(context);

		dialog.setTitle("请选择图片源（相册/拍照）");

		dialog.setButtonWithText("相册", 1, albumClickListener);
		dialog.setButtonWithText("云图库", 2, cloudClickListener);
		dialog.setButtonWithText("拍照", 4, cameraClickListener);

		dialog.show();

	}

	public Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {

		if (bitmap == null)
			return null;

		return BitmapUtil.scale(bitmap, height, width, FitMode.FIT);

	}

	/**
	 * Decodes within 1200 by 1200 and caches the bitmap under "uri:" plus the URI. If the cache
	 * returns a reference, the bitmap is read from it, otherwise the decoded bitmap is returned.
	 */
	public Bitmap loadBitmap(Uri imgUri) {

		Bitmap bitmap = BitmapUtil.decodeUri(context, imgUri, 1200, 1200,
				BitmapUtil.FitMode.FIT);

		SoftReference<Bitmap> rbm = imageCache.cacheBitmap("uri:" + imgUri,
				bitmap);

		return rbm != null ? rbm.get() : bitmap;

	}

	/**
	 * The decoded bitmap is freed once the scaled copy exists, so only newBmp is cached and
	 * returned.
	 */
	public Bitmap loadBitmap(Uri imgUri, int width, int height) {

		Bitmap bitmap = BitmapUtil.decodeUri(context, imgUri, width, height,
				BitmapUtil.FitMode.FIT);

		Bitmap newBmp = BitmapUtil.scale(bitmap, height, width,
				BitmapUtil.FitMode.FIT);

		bitmap.recycle();

		SoftReference<Bitmap> rbm = imageCache.cacheBitmap("uri:" + imgUri,
				newBmp);

		return rbm != null ? rbm.get() : newBmp;

	}

	/**
	 * The folder is named after the current size, for example level 3 gives img_500_500.
	 * File.createTempFile adds a unique part after the postFileName prefix. Failures are caught,
	 * shown in a toast, and the method returns without rethrowing.
	 */
	File saveBitmap(Bitmap bitmap) {

		File file = null;

		if (bitmap != null)
			try {

				String tmpImgPath = AppStorage.findDistrictFile(context,
						"img_" + SIZES[currentLevel - 1] + "_"
								+ SIZES[currentLevel - 1]);

				if (tmpImgPath == null) {

					Toast.makeText(context, "创建临时图片文件失败，请检测SD卡是否挂载！",
							Toast.LENGTH_SHORT).show();

					return null;

				}

				file = File.createTempFile(postFileName, ".jpg", new File(
						tmpImgPath));

				tmpFileName = file.getName();

				FileOutputStream out = new FileOutputStream(file);

				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

				out.close();

			} catch (Throwable e) {

				Logger.info(TAG, "" + e.getLocalizedMessage());

				Toast.makeText(
						context,
						"压缩图片失败，原因："
								+ (e != null ? e.getLocalizedMessage() : "null"),
						Toast.LENGTH_SHORT).show();

			}

		return file;

	}

	/**
	 * Runs only after a pick. Lower levels scale to a square of the level's size, while level 5 is
	 * limited to 1200. The new drawable is set before the old preview is freed, so the view never
	 * shows a freed bitmap. Every call writes a fresh uploadFile and updates the size label.
	 */
	void updatePreview() {

		if (hasPicked && (pickedBitmap != null || pickedUri != null)) {

			Bitmap oldPreview = previewBitmap;

			if (currentLevel != LEVEL_ORIGIN) {

				previewBitmap = pickedUri != null ? loadBitmap(pickedUri,
						SIZES[currentLevel - 1], SIZES[currentLevel - 1])
						: scaleBitmap(pickedBitmap, SIZES[currentLevel - 1],
								SIZES[currentLevel - 1]);

			} else { // origin size

				previewBitmap = pickedUri != null ? loadBitmap(pickedUri)
						: BitmapUtil.scale(pickedBitmap, 1200, 1200,
								FitMode.FIT);

				Logger.info(TAG, "uploadImgData:" + previewBitmap);

			}

			showImageView.setImageDrawable(new BitmapHolderDrawable(
					previewBitmap));

			if (oldPreview != null && !oldPreview.isRecycled()) {
				oldPreview.recycle();
			}

			uploadFile = saveBitmap(previewBitmap);

			updateSizeText();

		}
	}

	void updateSizeText() {

		imgSize = AppStorage.fileSize(uploadFile);

		imgSizeText.setText(StringUtils.formatSize(imgSize) + "");

	}

	/**
	 * The uploading flag blocks a second request until the callback clears it. The callback only
	 * stores the result and posts refreshTask, so the UI work runs on the thread that created
	 * handler.
	 */
	void upload() {

		if (uploadFile == null)
			Toast.makeText(context, "请选择上传的图片（图片源按钮）", Toast.LENGTH_SHORT)
					.show();
		else if (!uploading) {
			uploading = true;

			showLoading(true);

			uploader.uploadFile(uploadUrl, postFileName + JPG_SUFFIX,
					uploadFile, new HttpCallback() {

						@Override
						public void onResult(JSONObject result) {

							uploading = false;

							uploadResult = result;

							handler.post(refreshTask);

						}

					}, "uid", udid, "img_fmt", "jpg");

		}

	}

	/**
	 * Holds the server response between the upload callback and refreshTask.
	 */
	JSONObject uploadResult = null;

	final Handler handler = new Handler();

	final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {

			onUploadResult();

		}
	};

	protected UploadListener defaultUploadListener = new UploadListener() {

		@Override
		public void onResult(boolean ret, String msg, String imgId) {

			Toast.makeText(context, "上传图片：" + (ret ? "成功" : "失败"),
					Toast.LENGTH_SHORT).show();

		}

	};

	PopupWindow loadingPopup = null;

	/**
	 * On success the file is copied into imageCache's folder as imgId plus ImageLoader.fileSuffix,
	 * and the temporary file is deleted. A missing JSON key throws, and the catch reports failure
	 * with the exception message.
	 */
	void onUploadResult() {

		JSONObject result = uploadResult;

		showLoading(false);

		try {

			if (result != null && result.getBoolean("ret")) {

				imgId = result.getString("img_id");

				Toast.makeText(context, "图片上传成功,图片ID：" + imgId,
						Toast.LENGTH_SHORT).show();

				if (uploadFile != null && uploadFile.exists()) {

					AppStorage.copyFile(uploadFile, new File(AppStorage
							.findDistrictFile(context, imageCache.cacheKeyPrefix)
							+ "/"
							+ imgId
							+ ImageLoader.fileSuffix));

					uploadFile.delete();
				}

				uploadListener.onResult(true, "upload success", imgId);

			} else {

				String msg = "";

				if (result != null)
					msg = "原因：" + result.getString("msg");

				Toast.makeText(context, "图片上传失败！" + msg, Toast.LENGTH_SHORT)
						.show();

				uploadListener.onResult(false, msg, imgId);

			}

		} catch (Throwable e) {

			Logger.info(TAG, "" + e.getLocalizedMessage());
			uploadListener.onResult(false, e.getLocalizedMessage(), imgId);

			e.printStackTrace();

		}

	}

	/**
	 * Only RESULT_OK results are handled. A null intent is replaced with an empty one, so getData
	 * and getParcelableExtra return null instead of failing. Any request code ends with
	 * updatePreview and shows the cut button.
	 */
	public void onActivityResult(int req, int res, Intent it) {

		Logger.info(TAG, "into onActivityResult:" + req + "," + res + " data:"
				+ it);

		if (res == Activity.RESULT_OK) {

			if (it == null)
				it = new Intent();

			context.getContentResolver();

			switch (req) {

			case 3021:

				pickedUri = getTmpUri();

				Logger.info(TAG, "getTmpUri():" + pickedUri);

				hasPicked = true;

				break;

			case 3023:

				// A camera result may include a bitmap in the data extra. When it has no URI, the
				// path stored before the capture is used instead.
				pickedBitmap = (Bitmap) it.getParcelableExtra("data");

				pickedUri = it.getData();

				if (pickedUri == null)
					pickedUri = getTmpCaptureUri();

				hasPicked = true;

				Logger.info(TAG, "img-url:" + it.getData());

				break;

			case 10001:

				pickedUri = it.getData();

				hasPicked = true;
				break;

			default:
				break;
			}

			updatePreview();

			cutButton.setVisibility(View.VISIBLE);

		}

	}

	void initLoadingPopup() {

		View loadingView = LayoutInflater.from(context).inflate(
				R.layout.loading, null);

		// The last argument makes the popup focusable, which lets the root view's key listener
		// receive the back key and close it.
		loadingPopup = new PopupWindow(loadingView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		loadingView.findViewById(R.id.root_view).setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					loadingPopup.dismiss();
				}

				return false;
			}
		});

	}

	/**
	 * Changes state only when it differs from the request, so repeated calls with the same value
	 * do nothing.
	 */
	void showLoading(boolean show) {

		if (loadingPopup != null) {

			if (loadingPopup.isShowing() && !show)
				loadingPopup.dismiss();
			else if (!loadingPopup.isShowing() && show)
				loadingPopup.showAtLocation(ImageUploadLayout.this,
						Gravity.CENTER, 0, 0);

		}

	}

}
