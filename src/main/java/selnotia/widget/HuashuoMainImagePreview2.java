/*
 * A banner that shows one recommended post image at a time, with its subject and a page counter.
 * init schedules getPosts. The NetworkTask result comes back through parseData, which builds the
 * post list and stores the raw JSON, and then updateView, which shows the banner and starts
 * RefreshThread. Every 5 seconds that thread reloads the current image once 10 seconds have passed
 * since lastTouchTime, doing the UI work on the helper's handler. A click opens AlbumMoreLayout
 * with one PhotoViewPager intent per post that has an image.
 */
package selnotia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotia.NetworkTask;
import com.selnotia.Resumable;
import com.selnotia.imagecache.BitmapHolderDrawable;
import com.selnotia.imagecache.CutImageLoader;
import com.selnotia.imagecache.ImageCallback;

import selnotia.imgtop.R;
import selnotia.lbbs.PostInfo;
import selnotia.util.BitmapUtil;
import selnotia.util.Logger;
import selnotia.util.ScreenUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuashuoMainImagePreview2 extends LinearLayout 
	implements 
		NetworkTask.ApiCallback, 
		Resumable.Listener {
	public String TAG = "HuashuoMainImagePreview2-TAG";
	
	LayoutInflater inflater;
	protected boolean enabled = false;
	ImageListViewLayout imageList = null;
	
	NetworkTask helper = null;
	Context context = null;
	
	CutImageLoader imageCache = null;

	TextView title = null;
	TextView pageNum = null;
	ImageView img = null;
	
	/**
	 * Created with the view and started from updateView only while not alive; running stops its
	 * loop.
	 */
	RefreshThread refreshThread = new RefreshThread();

	Resumable requester = null;
	
	/**
	 * refreshView runs on this background thread but only reads posts there; the view changes are
	 * posted to the handler. After running turns false, the loop ends after at most one more
	 * 5-second sleep.
	 */
	class RefreshThread extends Thread {
		@Override
		public void run() {
			while (running == true) {
				boolean flag = false;
				try {
					sleep(5000);
				} catch (Exception e) {}
				// lastTouchTime starts at 0, so the condition holds until onResume first sets it.
				flag = System.currentTimeMillis() - lastTouchTime >= 10000;
				if (flag) {
					refreshView();
				}
			}
		}
	};
	
	List<PostInfo> posts;
	
	/**
	 * -1 means no item chosen; getView and refreshView treat it as index 0. Only setCurrentItem
	 * changes it.
	 */
	int currentItem = -1;
	boolean running = true;
	/**
	 * Updated only by onResume, which pushes the next automatic refresh at least 10 seconds away.
	 */
	long lastTouchTime = 0;
	
	public HuashuoMainImagePreview2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The height is screenWidth*4/6, for example 720 pixels wide gives 480 high, matching the 6:4
	 * clip in clipBitmap. The view stays GONE until updateView finds posts. The first fetch is
	 * posted 100 ms later through the helper's handler.
	 */
	void init(Context context) {
		this.context = context;
		
		this.inflater = LayoutInflater.from(context);

		this.inflater.inflate(R.layout.huashuo_main_img_post_item, this, true);
		title = (TextView)this.findViewById(R.id.title);
		pageNum = (TextView)this.findViewById(R.id.page_num);
		img = (ImageView)this.findViewById(R.id.img);

		helper = new NetworkTask(context);
		helper.setCallback(this);
		
		imageCache = new CutImageLoader(this.context, 600, 600);
		imageCache.defaultBitmap = null;
		imageCache.roundRadius = 0;
		
		requester = new Resumable(context);
		requester.setListener(this);
	
		if (context instanceof Activity) {
			ScreenUtil.initScreenSize((Activity) context);
		}
		
		if (ScreenUtil.screenWidth > 0) {
			this.setLayoutParams(
					new LayoutParams(
							LayoutParams.FILL_PARENT, 
							ScreenUtil.screenWidth*4/6));
		}
		
		this.setVisibility(View.GONE);
		helper.handler.postDelayed(new Runnable(){
				public void run() {
					getPosts();
				}
			}, 100);	
	}
	
	int getCurrentItem() {
		return currentItem;
	}
	
	void setCurrentItem(int item) {
		this.currentItem = item;
	}
	
	/**
	 * Skips the request while the helper is already running, so repeated calls don't stack
	 * requests.
	 */
	public void getPosts() {
		if (helper.isRunning() == false) {
			helper.request(R.string.huashuo_main_tj_post_url);
		}
	}
	
	/**
	 * A missing value makes the JSONObject constructor throw; that and any parse error are
	 * swallowed, leaving the view unchanged.
	 */
	void getCacheInfo() {
		if (helper != null && helper.getStore() != null) {
			String imgCache = helper.getStore().getValue("APP_IMG_POST_VIEW-JSON");
			try {
				JSONObject json = new JSONObject(imgCache);
				parseData(json);
				updateView(json);
			} catch (Exception e) {}
		}
	}

	@Override
	public void onPrepare() {
		
	}

	/**
	 * posts is replaced with an empty list first, so a failure partway keeps only the items parsed
	 * so far. Any missing required key aborts the rest of the list. tx_id and loc_addr are
	 * optional. requester.resume runs only when "ret" is true. The raw JSON is stored even when
	 * "ret" is false, and this method returns true on every path.
	 */
	@Override
	public boolean parseData(JSONObject json) {
		Logger.log(TAG, "json:"+json);
		try {
			posts = null;
			posts = new ArrayList<PostInfo>();
			if (json != null && json.getBoolean("ret")) {
				JSONArray list = json.getJSONArray("list");
				for (int i=0; i<list.length(); i++) {
					JSONObject jsonItem = list.getJSONObject(i);
					PostInfo post = new PostInfo();
					post.distance = jsonItem.getInt("distance");	
					post.simple = jsonItem.getString("simple");
					post.createTime = jsonItem.getLong("create_time");
					post.editTime = jsonItem.getLong("edit_time");
					post.imgId = jsonItem.getString("img_id");
					post.postId = jsonItem.getString("post_id");
					post.replyNum = jsonItem.getLong("reply_num");
					post.subrNum = jsonItem.getLong("subr_num");
					post.subject = jsonItem.getString("subject");
					post.uid = jsonItem.getString("uid");
					post.userName = jsonItem.getString("user_name");
					post.audioId = jsonItem.getString("audio_id");
					post.audioLen = jsonItem.getLong("audio_len");
					try{
						post.txId = jsonItem.getString("tx_id");
					}catch(Exception e1){
						post.txId = null;
					}
					if (jsonItem.has("loc_addr"))
						post.locAddr = jsonItem.getString("loc_addr");
					posts.add(post);
				}
				requester.resume();
			}
			helper.getStore().setValue("APP_IMG_POST_VIEW-JSON", json.toString(), "");
		} catch (Exception e) {
			Logger.log(TAG, ""+e.getMessage());
		}
		return true;
	}
	
	public interface JsonCallback {
		public void onPostsUpdated(JSONObject json);
	}
	
	/**
	 * No clip is needed when the height/width ratio lies strictly between 0.6 and 0.8. For
	 * example, 1000x700 (0.7) is kept and 1000x500 (0.5) is clipped.
	 */
	boolean needsClip(int width, int height) {
		double ratio = (double) height/width;
		return ratio<=0.6 || ratio>=0.8;
	}
	
	/**
	 * Landscape images get width h*6/4, for example 1000x500 becomes 750x500; others get height
	 * w*4/6, for example 600x800 becomes 600x400. The source is recycled unless it is the returned
	 * bitmap or already recycled. The result is cached under "img_id:"+imgId, and the cached
	 * reference's referent, which may be null, is returned. The method is synchronized because
	 * both the image callback and getView call it.
	 */
	synchronized Bitmap clipBitmap(String imgId, Bitmap bitmap) {
		if (bitmap == null) return null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		
		if (needsClip(w, h) == false) return bitmap;
		
		int dstWidth = w;
		int dstHeight = h;
		if (w>h) {
			dstWidth = (int) (h*6d/4d);
		} else {
			dstHeight = (int) (w*4d/6d);
		}

		Bitmap clipBmp = null;

		clipBmp = BitmapUtil.scale(bitmap, 
				dstWidth, 
				dstHeight, 
				BitmapUtil.FitMode.CROP);
		
		if (clipBmp == null) 
			clipBmp = bitmap;
		
		if (clipBmp.equals(bitmap) == false 
				&& bitmap.isRecycled() == false) {
			bitmap.recycle();
		} else {
			Logger.log(TAG, "do not recycle same clip img!");
		}
		
		SoftReference<Bitmap> refClipBmp = imageCache.cacheBitmap("img_id:"+imgId, clipBmp);
		if (refClipBmp != null)
			clipBmp = refClipBmp.get();
		
		return clipBmp;
	}
		
	/**
	 * Hides the banner when there are no posts. If the hosting context implements JsonCallback, it
	 * is told about every result, including empty ones.
	 */
	@Override
	public boolean updateView(JSONObject json) {
		if (posts ==  null || posts.size() <= 0 ) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
			this.getView();
			if (refreshThread.isAlive() == false)
				refreshThread.start();
		}
		
		if (context instanceof JsonCallback) {
			((JsonCallback)context).onPostsUpdated(json);
		}
		return true;
	}
	
	/**
	 * The type argument is ignored. Decoding and clipping happen on the caller's thread, and only
	 * the background update is posted to the handler.
	 */
	public class ImageLoadCallback implements ImageCallback {
		PostInfo post = null;
		
		public ImageLoadCallback(PostInfo post, int type) {
			this.post = post;
		}

		@Override
		public void onImageLoaded(Bitmap bmp) {
			if (post == null) return;
			if (bmp == null) {
				post.imgDrawable = null;
			} else {
				BitmapHolderDrawable drawable = new BitmapHolderDrawable(clipBitmap(post.imgId, bmp));
				post.imgDrawable = drawable;
			}
			
			helper.handler.post(new Runnable() {
					public void run() {
						View targetImg = img;
						if (targetImg != null) {
							targetImg.setBackgroundDrawable(post.imgDrawable);
						}
					}
				});
		}
	}
	
	/**
	 * Returns this when posts exist and null otherwise. The bitmap comes from the cache
	 * synchronously; a later load arrives through ImageLoadCallback. An imgId of "0" or a null
	 * bitmap leaves no drawable. Cached images of every other post are recycled under both the
	 * "img_id:" and "round_img:" keys.
	 */
	View getView() {
		View view = null;
		
		int currentItem = getCurrentItem();
		if (currentItem<0) currentItem = 0;
		
		if (posts != null && posts.size() > 0) {
			title.setText(posts.get(currentItem).subject);
			pageNum.setText("["+(currentItem+1)+"/"+posts.size()+"]");

			final PostInfo post = posts.get(currentItem);

			ImageCallback callback = new ImageLoadCallback(post, 1);

			Bitmap bmp = imageCache.loadRoundImage(post.imgId, callback);
			bmp = clipBitmap(post.imgId, bmp);
			if (post.imgId != null && !post.imgId.equals("0") && bmp != null)
				post.imgDrawable = new BitmapHolderDrawable(bmp);
			else
				post.imgDrawable = null;
			img.setBackgroundDrawable(posts.get(currentItem).imgDrawable);
			
			// release the cached images of the posts not on screen
			for (int i=0; i<posts.size(); i++) {
				PostInfo p = posts.get(i);
				if (currentItem != i) {
					Logger.log(TAG, "recycle-img:"+i);
					imageCache.recycleImage("img_id:"+p.imgId);
					imageCache.recycleImage("round_img:"+p.imgId);
				}
			}
			
			// Captures the index at build time, so the click opens at the item shown when getView
			// last ran.
			final int initIndex = currentItem;
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, AlbumMoreLayout.class);
					intent.putExtra("INIT_INDEX", initIndex);

					if (posts != null) {
						ArrayList<Intent> intentList = null;
						intentList = new ArrayList<Intent>();
						for (PostInfo p:posts) {
							// Skips ids "0", "null" and empty. For ids with "@" after the first
							// character, genNoRatioUrl derives the "s" and "m" size variants for
							// the small and middle extras.
							if (!p.imgId.equals("0") && !p.imgId.equals("null") 
									&& !p.imgId.equals("")) {
								Intent it = new Intent(context, PhotoViewPager.class);
								it.putExtra("post_id", p.postId);
								String imgId = p.imgId;
								if (imgId.indexOf("@") > 0) {
									imgId = ImageViewLayout.genNoRatioUrl(imgId, "s");
								}
								it.putExtra("img_small", imgId);
								String imgUrl = p.imgId;
								if (imgUrl.indexOf("@") > 0) {
									imgUrl = ImageViewLayout.genNoRatioUrl(imgUrl, "m");
								}
								it.putExtra("img_middle", imgUrl);
								it.putExtra("reply_num", p.replyNum);
								it.putExtra("img_id", p.imgId);
								it.putExtra("post_content", p.simple);
								intentList.add(it);
							}
						}
						intent.putExtra("INTENT_LIST", intentList);
					}
					context.startActivity(intent);
				}
			});
			
			view = this;
		}
		return view;
	}
	
	/**
	 * Runs only when the current post has a drawable. Clearing it on the handler thread makes
	 * getView load the image again.
	 */
	void refreshView() {
		if (posts != null && posts.size()!=0) {
			int index = currentItem < 0 ? 0 : currentItem;
			PostInfo post = posts.get(index);
			if (post.imgDrawable != null) {
				helper.handler.post(new Runnable(){
						public void run() {
							posts.get(index).imgDrawable = null;
							getView();
						}
					});
			}
		}
	}
	
	/**
	 * Debounced to 500 ms: two resumes 200 ms apart refresh only once. Each accepted resume also
	 * restarts the 10-second idle window for RefreshThread.
	 */
	@Override
	public void onResume() {
		if (System.currentTimeMillis() - this.lastTouchTime >= 500) {
			this.lastTouchTime = System.currentTimeMillis();
			refreshView();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops RefreshThread's loop; the thread itself is not interrupted.
		running = false;
	}


}
