/*
 * Shows a list of image URLs as swipeable pages, one page view per URL, and loads each page's
 * picture only when it is needed. setImages builds the page views, attaches an adapter and a
 * page-change listener, and jumps to the start page. preloadAround queues loads for the current
 * and previous pages, frees the bitmaps of pages further away, and uses loadedFlags so a page is
 * not loaded twice. Each page change runs preloadAround again and switches whether the pager
 * intercepts swipes, based on that page's getNeedFocus. onPause frees both caches and clears the
 * flags, and onResume reloads the current page.
 */
package selnotia.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnotia.imagecache.ImageLoader;

import selnotia.imgtop.R;
import selnotia.util.AppStorage;
import selnotia.util.Logger;
import selnotia.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageListViewLayout extends LinearLayout implements
		ImageViewLayout.LoadListener, TouchImageView.TouchImageListener {

	public static String TAG = "ImageListViewLayout-TAG";

	Context context = null;
	String[] imageUrls = null;
	com.eltevio.dgc.widget.ImageViewPager pager = null;
	/**
	 * Runs in parallel with pageViews: entry i is set to true once loadImage has given page i its
	 * URL. It goes back to false when that page is freed or the view is paused.
	 */
	List<Boolean> loadedFlags = new ArrayList<Boolean>();
	ImagePagerAdapter adapter = null;
	List<ImageViewLayout> pageViews = new ArrayList<ImageViewLayout>();
	PageLinearLayout pageNoLayout = null;
	com.selnotia.imagecache.CutImageLoader imageCache = null;
	com.selnotia.imagecache.CutImageLoader thumbCache;

	View.OnClickListener downloadListener;

	/**
	 * Replaced in initView by a value from ImageUploadLayout.SIZES. Off wifi it is index
	 * LEVEL_SMALL-1 = 2, which is 500. On wifi it is index LEVEL_ORIGIN-1 = 4, which is 3000.
	 */
	int imageSize = 1000;

	int thumbSize = 200;

	LayoutInflater inflater = null;

	View.OnClickListener exitListener = null;

	int pageCursor = 0;

	public ImageListViewLayout(Context context, AttributeSet set) {
		super(context, set);

		initView(context);

	}

	public ImageListViewLayout(Context context) {
		super(context);

		initView(context);

	}

	protected View biggerButton, smallerButton;
	protected View exitButton;
	protected View downloadButton;

	@Override
	public boolean hasPrevious() {

		return pager.getCurrentItem() > 0;
	}

	@Override
	public boolean hasNext() {

		// getImgsNum returns 0 when no URLs are set, so the test becomes current < -1 and is
		// false.
		return pager.getCurrentItem() < getImgsNum() - 1;
	}

	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent ev) {

			return true;
		}

	};

	boolean interceptEnabled = false;

	@Override
	public void requestFocusScroll() {

		Logger.info(TAG, "into focusScroll!");

		// getChildCount counts the page views attached to the pager right now. With only one
		// attached, the intercept flag keeps its current value.
		if (pager.getChildCount() > 1) {
			pager.setInterceptFlag(true);
		}
	}

	@Override
	public void releaseFocusScroll() {

		Logger.info(TAG, "into noFocusScroll!");

		pager.setInterceptFlag(false);
	}

	public void saveImageToSdcard() {

		// The cached copy of the current image is stored in the large-image cache's folder. Its
		// name is the URL string plus ImageLoader.fileSuffix, and it is copied out as that same
		// string plus .jpg.
		String cacheDir = AppStorage.findDistrictFile(context,
				imageCache.cacheKeyPrefix);

		String sdTempDir = null;
		if (AppStorage.ensureDir(AppStorage.getExternalRootPath()
				+ "/话说/图片"))
			sdTempDir = AppStorage.getExternalRootPath() + "/话说/图片";

		String fileName = null;

		// The bounds check keeps the current pager index from reading past the end of imageUrls.
		if (imageUrls != null && imageUrls.length > pager.getCurrentItem())
			fileName = imageUrls[pager.getCurrentItem()];

		// All of these must hold before the copy. If any fails, the else branch shows a toast with
		// a reason, and a missing SD card overrides the default reason.
		if (cacheDir != null && sdTempDir != null && fileName != null
				&& AppStorage.isExternalStorageAvailable()) {

			String sdCardFile = sdTempDir + "/" + fileName + ".jpg";

			if (AppStorage.copyFileByPath(cacheDir + "/" + fileName
					+ ImageLoader.fileSuffix, sdCardFile)) {

				Uri uri = Uri.fromFile(new File(sdCardFile));
				// The media-scanner broadcast lets other apps find the copied file without waiting
				// for a full rescan.
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
				if (context != null && intent != null) {
					context.sendBroadcast(intent);
				}

				Toast.makeText(
						context,
						"保存图片：" + "SD卡/话说/图片",
						Toast.LENGTH_LONG).show();

			} else {

				Toast.makeText(context, "保存失败！原因：无法转存图片.", Toast.LENGTH_LONG)
						.show();

			}

		} else {

			String reason = "图片文件夹无为创建.";

			if (!AppStorage.isExternalStorageAvailable())
				reason = "原因：SD卡未挂载.";

			Toast.makeText(context, "无法保存图片！" + reason, Toast.LENGTH_LONG)
					.show();
		}
	}

	void initView(Context context) {

		this.context = context;

		inflater = LayoutInflater.from(context);

		// network type 2 is wifi
		if (NetworkUtil.getNetworkType(context) != 2)
			imageSize = ImageUploadLayout.SIZES[ImageUploadLayout.LEVEL_SMALL - 1];
		else
			imageSize = ImageUploadLayout.SIZES[ImageUploadLayout.LEVEL_ORIGIN - 1];

		// The large-image loader crops to imageSize on each side, so the choice made above decides
		// how big the decoded pictures are.
		imageCache = new com.selnotia.imagecache.CutImageLoader(context,
				imageSize, imageSize);
		imageCache.defaultResId = 0;
		imageCache.defaultBitmap = null;

		thumbCache = new com.selnotia.imagecache.CutImageLoader(context,
				thumbSize, thumbSize);
		thumbCache.defaultResId = 0;
		thumbCache.defaultBitmap = null;

		LayoutInflater.from(context).inflate(R.layout.image_list_view, this,
				true);

		pageNoLayout = (PageLinearLayout) findViewById(R.id.pageno_layout);
		pager = (com.eltevio.dgc.widget.ImageViewPager) findViewById(R.id.pager);

		// Tells a tap from a swipe. The x position is stored on DOWN and compared on UP.
		pager.setOnTouchListener(new View.OnTouchListener() {

			float x_down = 0;

			@Override
			public boolean onTouch(View v, MotionEvent ev) {

				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x_down = ev.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					// A move of less than 20 pixels counts as a tap and is consumed by returning
					// true. A larger move falls through and returns false, so the pager still
					// handles the swipe.
					if (Math.abs(ev.getRawX() - x_down) < 20) {

						// a tap hides the buttons while they are shown
						if (exitButton != null
								&& View.GONE != exitButton.getVisibility()
								&& imageCache.isNetworkLoadEnabled()) {

							biggerButton.setVisibility(View.GONE);
							smallerButton.setVisibility(View.GONE);
							downloadButton.setVisibility(View.GONE);
							exitButton.setVisibility(View.GONE);

						}

						return true;
					}
				default:
					break;
				}
				return false;
			}
		});

	}

	/**
	 * Must run after the layout is inflated, because it looks up the four buttons. All of them
	 * start hidden. The zoom buttons act on the page view whose index matches the pager's current
	 * item.
	 */
	void initButtons() {

		biggerButton = findViewById(R.id.biger);
		smallerButton = findViewById(R.id.smaller);
		exitButton = findViewById(R.id.exit);
		downloadButton = findViewById(R.id.download);

		exitButton.setVisibility(View.GONE);
		smallerButton.setVisibility(View.GONE);
		biggerButton.setVisibility(View.GONE);

		downloadButton.setVisibility(View.GONE);

		biggerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				pageViews.get(pager.getCurrentItem()).zoomIn();

			}
		});

		smallerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				pageViews.get(pager.getCurrentItem()).zoomOut();

			}
		});

		downloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				saveImageToSdcard();

			}
		});

	}

	int getImgsNum() {

		return imageUrls != null ? imageUrls.length : 0;
	}

	void setPageNo(int pageNo) {
		pageNoLayout.setPno(pageNo);
	}

	/**
	 * imageUrls and exitListener are assigned before the loop on purpose. addImageView reads
	 * imageUrls.length and attaches exitListener to each new page.
	 */
	public void setImages(String[] imageUrls, int pageNo,
			View.OnClickListener exitListener,
			View.OnClickListener downloadListener) {

		this.imageUrls = imageUrls;

		this.exitListener = exitListener;

		this.downloadListener = downloadListener;

		if (imageUrls != null) {

			// A start page beyond the array length falls back to the first page. For example, 3
			// URLs with pageNo 5 gives pageNo 0.
			if (pageNo > imageUrls.length)
				pageNo = 0;

			for (int i = 0; i < imageUrls.length; i++)
				addImageView(imageUrls[i]);

			adapter = new ImagePagerAdapter();

			pager.setAdapter(adapter);

			pager.setOnPageChangeListener(new PageChangeListener());
			pager.setCurrentItem(pageNo);

			pageNoLayout.initPages(imageUrls.length, pageNo);

			// With a single image the page indicator is hidden and interception is released. The
			// requestFocusScroll call that follows sets the flag again only if more than one page
			// view is attached.
			if (imageUrls.length <= 1) {

				pageNoLayout.setVisibility(View.GONE);

				releaseFocusScroll();

			}

			initButtons();
			requestFocusScroll();

			exitButton.setOnClickListener(exitListener);

			// network type 1 is mobile data
			if (NetworkUtil.getNetworkType(context) == 1
					&& !imageCache.isNetworkLoadEnabled()) {
				Toast.makeText(context, "手机流量查看大图", Toast.LENGTH_SHORT).show();
				imageCache.setTempIgnoreSetting(true);
			}

			// Runs after setCurrentItem, so the first delayed load targets the page that is
			// actually shown.
			preloadAround(pageNo);
		}
	}

	/**
	 * adapter is still null if setImages never received a non-null array, and then there is
	 * nothing to reload.
	 */
	public void onResume() {

		if (imageCache != null) {
			imageCache.clearUrlCache();
		}

		if (adapter != null)
			preloadAround(pager.getCurrentItem());
	}

	/**
	 * Setting every flag to false lets loadImage give each page its source again after the bitmaps
	 * have been freed here.
	 */
	public void onPause() {

		if (imageCache != null)
			imageCache.recycleAll();

		if (thumbCache != null)
			thumbCache.recycleAll();

		for (int i = 0; i < loadedFlags.size(); i++)
			loadedFlags.set(i, false);

	}

	/**
	 * Adds the flag and the view together, so index i in loadedFlags and in pageViews always refer
	 * to the same URL.
	 */
	void addImageView(String url) {

		loadedFlags.add(false);

		ImageViewLayout layout =  new ImageViewLayout(context);

		if (imageUrls.length > 1)
			layout.setTouchImageLisenter(this);

		pageViews.add(layout);

		if (exitListener != null)
			layout.setExitBtnLisenter(exitListener);
	
	}

	/**
	 * Serves the prebuilt page views themselves as the page objects, so isViewFromObject can
	 * compare by identity. getItemPosition returns POSITION_NONE, which makes every
	 * notifyDataSetChanged from onImageLoaded remove and re-add all attached pages.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position), 0);

			return pageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object o) {

			((ViewPager) container).removeView((View) o);

		}

		@Override
		public boolean isViewFromObject(View container, Object o) {
			return container == o;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	@Override
	public void onImageLoaded() {

		if (adapter != null)
			adapter.notifyDataSetChanged();

	}

	/**
	 * The flag is set before setImageSource, so a second request for the same index does nothing
	 * until the flag is cleared again.
	 */
	void loadImage(int index) {

		if (index >= 0 && index < imageUrls.length) {

			String imgUrl = imageUrls[index];

			if (!loadedFlags.get(index)) {

				loadedFlags.set(index, true);

				pageViews.get(index).setImageSource(imgUrl, imageCache,
						thumbCache);

			}
		}
	}

	/**
	 * The current page loads after 30 ms and the previous page after 300 ms. The next page is not
	 * loaded here but is kept. For pageNo 3: pages 3 and 2 load, page 4 keeps its bitmap, and
	 * pages 0, 1 and 5 onward are freed.
	 */
	void preloadAround(final int pageNo) {

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				loadImage(pageNo);

			}
		}, 30);

		// The first page has no previous page to preload.
		if (pageNo != 0)
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					Logger.info(TAG, "===========preload:" + (pageNo - 1));
					loadImage(pageNo - 1);

				}
			}, 300);

		// pages outside the neighbourhood of the current one release their bitmaps
		for (int i = 0; i < pageViews.size(); i++) {

			if (i != pageNo && i != pageNo - 1 && i != pageNo + 1) {

				pageViews.get(i).recycleBitmap();
				loadedFlags.set(i, false);

			}
		}

		setPageNo(pageNo);
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		// 当滑动状态改变时调用
		@Override
		public void onPageScrollStateChanged(int position) {

			Logger.debug("-------------", "onPageScrollStateChanged-当前是第"
					+ position + "页");

		}

		// 当前页面滑动时调用
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			Logger.debug("-------------", "onPageScrolled-当前是第" + position
					+ "页");

			// This callback fires many times during a drag, with position set to the leftmost
			// visible page. Interception is recalculated from that page on every call.
			if (pageViews.get(position).getNeedFocus()) {
				releaseFocusScroll();
			} else {
				requestFocusScroll();
			}

		}

		// 当页面选中被调用
		@Override
		public void onPageSelected(final int position) {
			Logger.debug(TAG, "onPageSelected-移動到了第" + position + "页");

			// Posting with a delay keeps the loading work out of the selection callback. Counting
			// the inner delays, the current page starts loading about 80 ms after selection.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					preloadAround(position);

				}
			}, 50);

			if (pageViews.get(position).getNeedFocus()) {
				releaseFocusScroll();
			} else {
				requestFocusScroll();
			}
		}
	}
}
