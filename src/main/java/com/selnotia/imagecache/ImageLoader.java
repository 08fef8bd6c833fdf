/*
 * Caches decoded bitmaps in memory under string keys ("rid:", "file:", "img_id:", "round_img:")
 * held by soft references, backed by image files in app storage and by network downloads.
 * loadImage checks memory, then a stored file, and otherwise starts a NetworkFetchThread and
 * returns the default bitmap at once. The thread downloads, saves a PNG copy, caches the result
 * and posts it to the caller's callback through mainHandler. ViewImageRefs calls back into
 * recycleImage when a key's last view is released, and downloads depend on a preference mirrored
 * in the static noNetworkLoad flag.
 */
package com.selnotia.imagecache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.eltevio.dgc.ImageUrls;

import selnotia.http.HttpImageLoader;
import selnotia.http.ServerConfig;
import selnotia.imgtop.MenuState;
import selnotia.imgtop.R;
import selnotia.util.AppStorage;
import selnotia.util.BitmapUtils;
import selnotia.util.Logger;
import selnotia.util.NetworkUtil;
import selnotia.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/** 
 * 基本图片加载操作，该类以空间换时间，使用者无需关心线程及网络加载和设备相关的问题 必须自己负责及时的recycle()
 */
public class ImageLoader implements ViewImageRefs.ImageRecycler {
	public static String TAG = "ImageNetUtils-TAG";

	/**
	 * Static, so one instance's updateNetworkFlag or setNetworkLoad changes the download gate for
	 * every loader.
	 */
	public static boolean noNetworkLoad = false;
	public static String fileSuffix = ".bgm";
	public static String cacheDirName = "bgm";
	
	protected Context context = null;

	public Bitmap defaultBitmap = null;
	public int defaultResId = -1;
	public String imageUrlTemplate = null;
	public String cacheKeyPrefix = "img_wh32";
	public int reqWidth = 120;
	public int reqHeight = 120;
	public int roundRadius = 10;
	public int bytesPerPixel = 4;
	/**
	 * Evaluated once at construction from bytesPerPixel's initial 4, giving 5,760,000 bytes; later
	 * changes to bytesPerPixel do not update it.
	 */
	public int maxImageSize = 1440000 * bytesPerPixel;
	public boolean tempIgnoreSetting = false;
	public boolean suppressLoad = false; 

	protected int cutWidth = 0;
	protected int cutHeight = 0;

	/**
	 * Soft references let the garbage collector clear entries under memory pressure, so every
	 * lookup must handle a null referent.
	 */
	HashMap<String, SoftReference<Bitmap>> memoryCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Bitmaps displaced by cacheBitmap are queued here rather than recycled at once; RecycleThread
	 * drains the queue.
	 */
	LinkedList<Bitmap> recycleQueue = new LinkedList<Bitmap>();
	RecycleThread recycleThread = new RecycleThread();

	HttpImageLoader urlBitmapLoader = new HttpImageLoader();
	ServerConfig imageStorage = null;
	AppStorage sdCardStorage = null;
	
	ViewImageRefs viewRefs; 

	// 方便在主线程运行其他代码
	final Handler mainHandler = new Handler();

	public interface ImageUtilListener{
		ImageLoader createLoader(int reqWidth, int reqHeight); 
		boolean attachLoader(ImageLoader imageUtil);
	}

	public interface RecycleListener {
		void register(ImageLoader imageUtil);
	}

	/**
	 * Decodes and caches the default image under its "rid:" key using the base reqWidth of 120; a
	 * subclass that reloads the same resource later gets this cached bitmap back while the soft
	 * reference survives.
	 */
	public ImageLoader(Context con) {
		context = con;
		viewRefs = new ViewImageRefs();
		sdCardStorage = new AppStorage(context);
		imageStorage = new ServerConfig(context);
		imageUrlTemplate = con.getResources().getString(R.string.shop_show_img_url);
		defaultResId = R.drawable.shop_service_g_1;
		defaultBitmap = loadResourceBitmap(defaultResId);

		// The listener receives the loader before any subclass constructor has finished
		// configuring it.
		if (con instanceof RecycleListener) {
			if (MenuState.menuFlag) Logger.log(TAG, "is Add2RecycleListLisenter! add to recycle-list!");
			((RecycleListener)con).register(this);
		}
		viewRefs.setRecycler(this);
	}

	public ImageLoader(Context con, boolean registUtil) {
		context = con;
		viewRefs = new ViewImageRefs();
		sdCardStorage = new AppStorage(context);
		imageStorage = new ServerConfig(context);
		imageUrlTemplate = con.getResources().getString(R.string.shop_show_img_url);
		defaultResId = R.drawable.shop_service_g_1;
		defaultBitmap = loadResourceBitmap(defaultResId);

		if (con instanceof RecycleListener) {
			if (MenuState.menuFlag) Logger.log(TAG, "is Add2RecycleListLisenter! add to recycle-list!");
			((RecycleListener)con).register(this);
		}
		
		if (registUtil && con instanceof ImageUtilListener) {
			if (MenuState.menuFlag) Logger.log(TAG, "is ImgUtilLisenter! add to shared-imgutil-list!");
			((ImageUtilListener)con).attachLoader(this);
		}
		
		viewRefs.setRecycler(this);
	}
	
	public synchronized ViewImageRefs getViewRefs() {
		return viewRefs;
	}

	/**
	 * A stored preference disables downloads, but network type 2 forces them back on; without a
	 * context the flag is left as it was.
	 */
	protected void updateNetworkFlag() {
		if (context != null) {
			noNetworkLoad = !isNetworkLoadEnabled();
			if (getNetworkType() == 2) noNetworkLoad = false;
			if (MenuState.menuFlag) Logger.log(TAG, "0-- bNotLoadFromNetWork:" + noNetworkLoad);
		}
	}

	public void setTempIgnoreSetting(boolean tempIgnoreSetting) {
		this.tempIgnoreSetting = tempIgnoreSetting;
		if (MenuState.menuFlag) Logger.log(TAG, "setTempIgnoreSetting:" + tempIgnoreSetting);
	}

	/**
	 * Returns null when StringUtils.isNotEmpty rejects the id; "42" becomes "img_id:42", the same
	 * key downloadBitmap and NetworkFetchThread cache under.
	 */
	public static String buildImgIdKey(String imgId) {
		if (!StringUtils.isNotEmpty(imgId)) {
			return null;
		}

		return "img_id:" + imgId;
	}

	/** 
	 * 回收所有图片
	 */

	public synchronized void recycleAll()
	{
		if (MenuState.menuFlag) Logger.log(TAG, "recycle()-context:" + context);
		// Recycles every live bitmap in memoryCache, including default images cached by
		// loadResourceBitmap, but leaves the entries in place; getCachedBitmap removes them later
		// when it finds them recycled.
		clearUrlCache();

		Collection<SoftReference<Bitmap>> imgSet = memoryCache.values();
		Bitmap tmpBmp;

		if (imgSet != null && imgSet.size() != 0) {
			Iterator<SoftReference<Bitmap>> it = imgSet.iterator();
			if (it != null) {
				while (it.hasNext()) {
					tmpBmp = it.next().get();
					if (tmpBmp != null && !tmpBmp.isRecycled()) {
						if (MenuState.menuFlag) Logger.log(TAG, "recycle img:" + tmpBmp);
						tmpBmp.recycle();
					}
				}
			}
		}
	}
	
	@Override
	public synchronized boolean recycleImage(String imgKey) {
		boolean bRet = true;
		SoftReference<Bitmap> imgRef;
		Bitmap img;

		if (imgKey == null) {
			return false;
		}

		// Removing the entry first means a later load for this key decodes a fresh bitmap instead
		// of returning the recycled one.
		imgRef = memoryCache.remove(imgKey);
		if (imgRef != null) {
			img = imgRef.get();

			if (img != null && !img.isRecycled()) {
				if (MenuState.menuFlag) Logger.log(TAG, "recycle-img:" + imgKey);
				img.recycle();
			}
		}
		
		// True for any non-null key, even when nothing was cached, so ViewImageRefs counts every
		// released key.
		return bRet;
	}

	/**
	 * Returns a bitmap only while its reference is live and not recycled; a recycled entry is
	 * removed, while one cleared by the collector stays in the map and yields null.
	 */
	public synchronized Bitmap getCachedBitmap(String imgKey) {
		SoftReference<Bitmap> imgRef;
		Bitmap bmpCache = null;

		if (imgKey == null) {
			return bmpCache;
		}

		imgRef = memoryCache.get(imgKey);
		if (imgRef != null) {
			bmpCache = imgRef.get();
			if (bmpCache != null && !bmpCache.isRecycled()) {
				if (MenuState.menuFlag) Logger.log(TAG, "key:" + imgKey + "  bmp is exists!");
				return bmpCache;
			}

			if (bmpCache != null && bmpCache.isRecycled()) {
				if (MenuState.menuFlag) Logger.log(TAG, "get a recycled img:" + imgKey);
				memoryCache.remove(imgKey);
				return null;
			}
		}

		return null;
	}

	public synchronized void addToRecycleList(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		recycleQueue.add(bitmap);
		if (MenuState.menuFlag) Logger.log(TAG, "recycle-list-size:" + recycleQueue.size());
		
		if (recycleQueue.size() > 10 && !recycleThread.isAlive()) {
		}
	}

	/** 
	 * 缓存一张图片
	 * @param imgKey 缓存键
	 * @param bitmap 图片
	 * @return 缓存的软引用，参数为空时为null
	 */
	public synchronized SoftReference<Bitmap> cacheBitmap(String imgKey, Bitmap bitmap) {
		SoftReference<Bitmap> bmpRef = null;

		if (imgKey == null || bitmap == null) {
			return null;
		}

		// Any live bitmap already under this key is queued for recycling before being replaced, so
		// a bitmap handed out earlier for the same key may become invalid.
		addToRecycleList(getCachedBitmap(imgKey));

		bmpRef = new SoftReference<Bitmap>(bitmap);
		memoryCache.put(imgKey, bmpRef);

		return bmpRef;
	}

	int estimateSize(int w, int h) {
		return w * h * bytesPerPixel;
	}

	/**
	 * Halves while either half-dimension still reaches reqWidth, which is the target for both
	 * sides, or while the estimate exceeds maxImageSize. With reqWidth 120, a 1000 by 800 image
	 * halves to 500x400, 250x200 and 125x100, then stops because 62 and 50 fall below 120, giving
	 * 8.
	 */
	public int computeSampleSize(BitmapFactory.Options option) {
		int targetSize = reqWidth;
		int sampleSize = 1;
		int w = option.outWidth;
		int h = option.outHeight;

		// When sampling, round down to a power of two
		while (w / 2 >= targetSize || h / 2 >= targetSize || estimateSize(w, h) > maxImageSize) {
			w /= 2;
			h /= 2;
			sampleSize *= 2;
		}

		if (MenuState.menuFlag) Logger.log(TAG, "sale to: w:" + w + ",h:" + h + " img_size:" + estimateSize(w, h));

		return sampleSize;
	}

	public synchronized Bitmap loadResourceBitmap(int rid)
	{
		String imgKey;
		Bitmap bmp = null;

		imgKey = "rid:" + rid;

		bmp = getCachedBitmap(imgKey);
		if (bmp != null) {
			return bmp;
		}

		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Decodes bounds only, then decodes with the computed sample size; any Throwable,
			// including an out-of-memory error, yields null.
			option.inJustDecodeBounds = true;

			BitmapFactory.decodeResource(context.getResources(), rid, option);

			BitmapFactory.Options decodeOption = new BitmapFactory.Options();
			decodeOption.inSampleSize = computeSampleSize(option);

			bmp = BitmapFactory.decodeResource(context.getResources(), rid, decodeOption);

			SoftReference<Bitmap> softRef = cacheBitmap(imgKey, bmp);

			if (softRef != null) {
				bmp = softRef.get();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			bmp = null;
		}

		return bmp;
	}

	public synchronized Bitmap loadFileBitmap(File file) {
		String imgKey;
		Bitmap bmp = null;

		if (file == null) {
			return null;
		}

		imgKey = "file:" + file.getAbsolutePath();

		bmp = getCachedBitmap(imgKey);
		if (bmp != null) {
			if (MenuState.menuFlag) Logger.log(TAG, "img-file in cache!");
			return bmp;
		}

		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;

			FileInputStream imgStream = new FileInputStream(file);
			BitmapFactory.decodeStream(imgStream, null, option);
			imgStream.close();

			BitmapFactory.Options decodeOption = new BitmapFactory.Options();
			decodeOption.inSampleSize = computeSampleSize(option);
			// Bounds decoding reads from the first stream, so a second stream is opened for the
			// real decode.
			imgStream = new FileInputStream(file);
			bmp = BitmapFactory.decodeStream(imgStream, null, decodeOption);
			imgStream.close();

			SoftReference<Bitmap> softRef = cacheBitmap(imgKey, bmp);

			if (softRef != null) {
				bmp = softRef.get();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			bmp = null;
		}

		return bmp;
	}

	public void setNetworkLoad(boolean flag) {
		SharedPreferences settings;

		noNetworkLoad = !flag; // 保持一致

		// Persists the choice together with a marker that it was set explicitly; commit writes
		// synchronously.
		String name = context.getString(R.string.huashuo_setting_sec);
		settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean("net_down_img_seted", true);
		editor.putBoolean("net_down_img", flag);
		editor.commit();
	}

	public boolean isNetworkLoadEnabled() {
		SharedPreferences settings;

		String name = context.getString(R.string.huashuo_setting_sec);
		settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);

		return settings.getBoolean("net_down_img", true);
	}

	public int getNetworkType() {
		return NetworkUtil.getNetworkType(context);
	}

	public void clearUrlCache() {
		if (urlBitmapLoader != null) {
			urlBitmapLoader.clearCache();
		}
	}

	/** 
	 * 下载一个网络图片
	 * @param imgId 图片id
	 * @return 下载的图片，失败时为默认图片
	 */
	public Bitmap downloadBitmap(String imgId) {
		context.getResources().getString(R.string.shop_service_host);
		Bitmap bitmap = null;
		String url;

		// Builds the URL from the cut template and cutWidth/cutHeight, which stay 0 unless a
		// subclass sets them.
		url = ImageUrls.getUrl(context, R.string.comm_cut_img_url, imgId, cutWidth, cutHeight);
		if (MenuState.menuFlag) Logger.log(TAG, "url:" + url);

		if (imgId != null && !imgId.equals("0")) {
			bitmap = urlBitmapLoader.loadBitmap(url);
		} else {
			bitmap = defaultBitmap;
		}

		if (bitmap == null) {
			bitmap = defaultBitmap;

			if (MenuState.menuFlag) Logger.log(TAG, "load img from mem shop-default.jpg!");
		} else {
			if (MenuState.menuFlag) Logger.log(TAG, "save img from network into sd card!");

			if (sdCardStorage.getDistrictFile(cacheKeyPrefix) == null) {
				if (MenuState.menuFlag) Logger.log(TAG, "sd card not mount,and not save the img to sd card!");

			} else {
				boolean success = false;
				String imgXcName = sdCardStorage.getDistrictFile(cacheKeyPrefix) + "/" + imgId + ImageLoader.fileSuffix;

				try {
					File imgFile = new File(imgXcName);
					FileOutputStream fos = new FileOutputStream(imgFile);
					
					success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					
					fos.close();
					
					if (!success) {
						AppStorage.deleteFileIfEmpty(imgXcName);
					}
				} catch (Throwable e) {
					if (MenuState.menuFlag) Logger.log(TAG, "" + (e != null ? e.getLocalizedMessage() : "null"));
					AppStorage.deleteFileIfEmpty(imgXcName);
				}
			}

			// Caches under the same key buildImgIdKey produces, so the next loadImage for this id
			// hits memory.
			SoftReference<Bitmap> softRef = cacheBitmap("img_id:" + imgId, bitmap);
			if (softRef != null) {
				bitmap = softRef.get();
			}
		}

		return bitmap;
	}

	/** 
	 * 回收等待队列中的图片
	 */
	class RecycleThread extends Thread {
		@Override
		public void run() {
			if (recycleQueue != null && recycleQueue.size() > 0) {
				try {
					sleep(500L);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				for (int i = 0; i < recycleQueue.size(); i++) {
					Bitmap bmp = recycleQueue.remove(i);
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
				}
			}
		}
	}

	/** 
	 * 从网络中加载图片
	 */
	class NetworkFetchThread extends Thread {
		ImageCallback listener = null;
		String imgId = null;

		public NetworkFetchThread(String imgId, ImageCallback li) {
			this.imgId = imgId;
			listener = li;
		}

		@Override
		public void run() {
			if (MenuState.menuFlag) Logger.log(TAG, "GetImgFromNetworkThread start,and load img-id:" + imgId);
			Bitmap bmp = downloadBitmap(imgId);
			String status = "success";
			// Getting defaultBitmap back means the download failed or was skipped; it is still
			// delivered to the listener below.
			if (bmp == null || bmp == defaultBitmap) {
				status = "failed";
			} else {
				SoftReference<Bitmap> softRef = cacheBitmap("img_id:" + imgId, bmp);
				// 同时缓存原始图片和圆角图片
				String roundKey = "round_img:" + imgId;
				// A round entry exists when loadRoundImage has cached a rounded placeholder for
				// this id; the placeholder is then replaced with the scaled, rounded real image,
				// and that rounded version is delivered. With roundRadius 0 no placeholder is
				// cached and the plain image goes out.
				if (softRef != null && getCachedBitmap(roundKey) != null) {
					if (MenuState.menuFlag) Logger.log(TAG, "remote img need round cut:" + imgId);
					Bitmap bmpTmp = BitmapUtils.roundCorners(BitmapUtils.scale(bmp, reqWidth, reqHeight), roundRadius);
					if (bmpTmp == null) bmpTmp = bmp;
					cacheBitmap(roundKey, bmpTmp);
					bmp = bmpTmp;
				}
			}
			// mainHandler was bound to the constructing thread's Looper, so the callback runs on
			// that thread.
			mainHandler.post(new ResultDeliver(listener, bmp));

			if (MenuState.menuFlag) Logger.log(TAG, "GetImgFromNetworkThread start,and load img-id:" + imgId + " ret:" + status);
		}
	}

	/** 
	 * 在主线程中把加载结果交给回调
	 */
	class ResultDeliver implements Runnable {
		ImageCallback listener = null;
		Bitmap bitmap = null;

		public ResultDeliver(ImageCallback listener, Bitmap bmp) 
		{
			this.listener = listener;
			this.bitmap = bmp;
		}

		@Override
		public void run() 
		{
			if (listener != null && bitmap != null)
				listener.onImageLoaded(bitmap);
		}
	}

	/** 
	 * 对于同一个图片的多次请求，应该使用一个方法调用返回的引用，这样可以避免多次的调用导致图片overside
	 * @param imgId 图片id
	 * @param listener 一个callback调用，会立即返回
	 * @return 已缓存的图片或默认图片
	 */
	public synchronized Bitmap loadImage(String imgId, ImageCallback listener) {
		String imgKey;
		Bitmap bmp = null;

		// Ids rejected by StringUtils.isNotEmpty and "0" return the default without touching
		// caches or starting a download.
		if (!StringUtils.isNotEmpty(imgId) || imgId.equals("0")) {
			return defaultBitmap;
		}
		
		if (imgId == null || !StringUtils.isNotEmpty(imgId)) {
			imgId = "0";
		}

		imgKey = buildImgIdKey(imgId);

		bmp = getCachedBitmap(imgKey);
		if (bmp != null) {
			return bmp;
		}

		// On a memory miss, a stored file found for this prefix, id and cache directory is decoded
		// synchronously under the "file:" key, and the listener is not called.
		File imgFile = AppStorage.create(context).findImageFile(cacheKeyPrefix, imgId, cacheDirName);
		try {
			bmp = null;

			if (imgFile != null) {
				if (MenuState.menuFlag) Logger.log(TAG, "load img from sd card");

				bmp = loadFileBitmap(imgFile);
			} else {
				if (MenuState.menuFlag) Logger.log(TAG, "1-- bNotLoadFromNetWork:" + noNetworkLoad);

				updateNetworkFlag();

				if (!noNetworkLoad || tempIgnoreSetting) {
					if (!suppressLoad) { 
						if (MenuState.menuFlag) Logger.log(TAG, "load img from network!");
						// Each miss starts its own thread, so repeated calls for an uncached id
						// can launch several downloads.
						new NetworkFetchThread(imgId, listener).start();
					}
				}

				// The caller gets the default now and the real image later through the listener.
				bmp = defaultBitmap; // 返回一个默认的图片
			}
		} catch (Throwable e) {
			if (MenuState.menuFlag) Logger.log(TAG, "" + e.getLocalizedMessage());
		}

		return bmp;
	}
	
	public synchronized Bitmap loadRoundImage(String imgId, ImageCallback listener) 
	{
		// Returns a cached rounded image if present; otherwise takes loadImage's result, often the
		// default while a download runs, scales it to reqWidth by reqHeight, rounds it and caches
		// it under this key so NetworkFetchThread can swap in the real image.
		String roundKey = "round_img:" + imgId;
		
		Bitmap img = getCachedBitmap(roundKey);
		if (img == null) {
			img = loadImage(imgId, listener);
			
			if (img == null || img.isRecycled()) {
				img = defaultBitmap;
			} else {
				if (roundRadius != 0) {
					img = BitmapUtils.roundCorners(BitmapUtils.scale(img, reqWidth, reqHeight), roundRadius);
					cacheBitmap(roundKey, img);
				}
			}
		}
		return img;
	}
	
}
