/*
 * Shows one image full screen in a TouchImageView, with zoom, exit and download buttons and a
 * loading area. setImageSource stores the URL and two CutImageLoaders, then calls loadImage.
 * loadImage shows a bitmap the main loader returns at once; otherwise it draws the fallback
 * loader's image while ImageViewLoadCallback receives the main load. The loading flag blocks
 * overlapping loads, and loadListener is notified when a bitmap is shown directly. Taps on the
 * buttons and the loading area go to small listener classes that are given this layout.
 */
package selnotia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotia.imagecache.BitmapHolderDrawable;
import com.selnotia.imagecache.CutImageLoader;
import selnotia.imgtop.R;
import selnotia.util.Logger;

public class ImageViewLayout extends LinearLayout{
	
	public static String logTag="ImageViewLayout-TAG";
	
	TouchImageView touchImage = null;
	
	View loadingArea = null;
	View loadingIcon = null; 
	TextView infoText = null;
	
	CutImageLoader imgLoader;
	CutImageLoader fallbackLoader;
	
	protected View enlargeButton;
	protected View shrinkButton;
	protected View downloadButton;
	
	Context context = null;
	
	String imageUrl = null;
	
	Bitmap bitmap = null;
	
	public static interface LoadListener{
		public void onImageLoaded();
	}
	
	LoadListener loadListener = null;
	
	public void setTouchImageLisenter(TouchImageView.TouchImageListener lisenter){
		touchImage.setTouchImageLisenter(lisenter);
	}
	
	public void zoomIn(){
		// Passes a fixed step of 0.3 to the TouchImageView; zoomOut passes the same step to
		// setSmaller.
		touchImage.setBigger(0.3);
	}
	
	public void zoomOut(){
		touchImage.setSmaller(0.3);
	}
	
	public void resetImage(){
		if(touchImage!=null)
			touchImage.reset();
	}
	
	public boolean getNeedFocus(){
		if(touchImage!=null)
			return touchImage.getNeedFocus();
		else return false;
	}
	

	public ImageViewLayout(Context context) { 
		super(context); 
		
		initViews();
	}

	public ImageViewLayout(Context context,AttributeSet attrs) { 
		super(context, attrs); 
		
		initViews();
	} 
	
	boolean loading = false;

	void initLoadingViews(){
		loadingArea = findViewById(R.id.loading_area);
		
		Logger.log(logTag,"loadingArea:"+loadingArea);
		
		loadingIcon = findViewById(R.id.loading);

		infoText = (TextView)findViewById(R.id.retInfo);
		
		// The failure text is set here while the area is hidden. loadImage hides this text again
		// each time it starts.
		infoText.setText("图片加载失败.");
		
		loadingArea.setVisibility(View.GONE);
		
		// Taps on the loading area go to LoadingAreaClickListener, which is given this layout.
		loadingArea.setOnClickListener(new LoadingAreaClickListener(this));
	}
	
	public void setTouchMove(boolean val){
		if(touchImage!=null){
			touchImage.setTouchMove(val);
		}
	}
	
	protected View exitButton;
	
	public void setExitBtnLisenter(OnClickListener lisenter){
		// A null listener hides the exit button; initViews also starts it hidden.
		if(lisenter==null)
			exitButton.setVisibility(View.GONE); 
		else{
			exitButton.setOnClickListener(lisenter);
			exitButton.setVisibility(View.VISIBLE); 
		}
	}
	
	void initViews(){
		// Inflation must come first because every findViewById below searches the inflated
		// children. initLoadingViews runs last for the same reason.
		LayoutInflater.from(getContext()).inflate(R.layout.image_full_screen, this,true);
		
		context = this.getContext();
		
		touchImage = (TouchImageView)findViewById(R.id.img);
		
		enlargeButton = findViewById(R.id.biger);
		shrinkButton = findViewById(R.id.smaller);
		exitButton = findViewById(R.id.exit);
		downloadButton = findViewById(R.id.download);
		
		exitButton.setVisibility(View.GONE);
				
		enlargeButton.setOnClickListener(new EnlargeClickListener(this));
		shrinkButton.setOnClickListener(new ShrinkClickListener(this)); 
		
		initLoadingViews();
	}
	
	public void setLoadImgLisenter(LoadListener lis){
		loadListener = lis;
	}
	
	public synchronized void recycleBitmap(){
		
		// Skips a null or already recycled bitmap. The drawable is cleared before recycle so the
		// view no longer holds the recycled bitmap when it next draws.
		if(bitmap!=null&&!bitmap.isRecycled()){
			touchImage.setImageDrawable(null);
			bitmap.recycle();
		}
	}
	
	void setImageSource(String url,CutImageLoader imgLoader,CutImageLoader fallbackLoader){

		Logger.log(logTag, "setImgView:"+url);
		
		this.imgLoader = imgLoader;
		this.fallbackLoader = fallbackLoader;
		this.imageUrl = url;
		
		// The download listener is attached here, not in initViews, so the download button does
		// nothing until a source is set.
		downloadButton.setOnClickListener(new DownloadClickListener(this));
		
		loadImage();
	}
	
	void showFallback(){
		// Without a fallback loader nothing changes. The fallback is asked with a null callback,
		// so only a bitmap it can return at once is used; if it has none, the image view is
		// hidden.
		if(fallbackLoader!=null){
			
			Bitmap bmp = fallbackLoader.loadCutImage(imageUrl,null);
			if(bmp!=null){
				BitmapHolderDrawable drawable = new BitmapHolderDrawable(bmp);	
	        	
	        	touchImage.setImageDrawable(drawable);
			}
			else{
				touchImage.setVisibility(View.GONE); 
			}
				
		}
	}
	
	void loadImage(){
		
		// Returns at once while an earlier load is still marked active.
		if(loading)return;
		
		loading=true;
		
		loadingArea.setVisibility(View.VISIBLE); 
		loadingIcon.setVisibility(View.VISIBLE); 
		infoText.setVisibility(View.GONE); 
		
		Bitmap bmp = imgLoader.loadCutImage(imageUrl,new ImageViewLoadCallback(this));
		
		// A null or recycled result means the image is not ready. The fallback is shown and
		// loading stays true, so later loadImage calls return early until loading is reset.
		if(bmp==null||bmp.isRecycled()){
			showFallback();
		}
		else{
			Logger.log(logTag, "ret bmp!=null");
			BitmapHolderDrawable drawable = new BitmapHolderDrawable(bmp);	
			// Kept so that recycleBitmap can free it later.
			bitmap=bmp;
        	touchImage.setImageDrawable(drawable);
			loadingArea.setVisibility(View.GONE);
			touchImage.setVisibility(View.VISIBLE);
        	
        	loading=false;
        	if(loadListener!=null)loadListener.onImageLoaded();
		}
	}

	/** 带比例的图片 id（id@比例）换成指定大小（s 小、m 中）的 id */
	public static String genNoRatioUrl(String url, String size){
		return url.substring(0, url.indexOf('@') + 1) + size;
	}
}
