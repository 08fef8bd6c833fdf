/*
 * Prepares state for a grid of preview images without inflating any layout. init makes a 200 by
 * 200 CutImageLoader, a placeholder view with a stock drawable, and layout params for full-width
 * rows and fixed-size items. The url, bitmap, view and container lists and the index and total
 * counters hold the grid's contents and position.
 */
package selnotia.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selnotia.imagecache.CutImageLoader;
import selnotia.imgtop.R;
import selnotia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ImagesPreviewLayout extends LinearLayout {
	public static String logTag = "ImagesPreviewLayout-TAG";
	
	List<String> urls = null;
	List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	List<ImageViewComm> imageViews = new ArrayList<ImageViewComm>();
	List<LinearLayout> containers = new ArrayList<LinearLayout>();
	
	Context context = null;
	
	LinearLayout imageList=null;
	
	ImageViewComm placeholder;

	LinearLayout.LayoutParams itemParams;
	LinearLayout.LayoutParams fullParams;
	
	LinearLayout.LayoutParams rowParams = null;
	
	ScreenUtil dimenHelper = null;
	
	CutImageLoader imageLoader=null;
	
	int itemWidth = 100;
	int itemHeight = 100;
	
	int itemPixelSize=0;
	int itemMargin = 6;
	
	Activity activity = null;
	
	int index=0;
	int total=0;
	
	public ImagesPreviewLayout(Context context,AttributeSet attrs) { 
        super(context, attrs); 
        this.init(context);
    } 
	
	void init(Context context){
		this.context = context;

		dimenHelper = new ScreenUtil(context);
		imageLoader = new CutImageLoader(context,200,200);
		
		// Fills the parent's width and wraps the height, for rows that span the whole layout.
		fullParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		// itemPixelSize and itemParams both derive from the width of 100 through toPixels, so they
		// match. Only the margin of 6 stays in raw pixels.
		itemPixelSize = dimenHelper.toPixels(itemWidth);

		placeholder = new ImageViewComm(context);
		placeholder.setImageResource(R.drawable.shop_service_g_1);

		itemParams = new LinearLayout.LayoutParams(
				dimenHelper.toPixels(itemWidth), dimenHelper.toPixels(itemHeight));
		itemParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);

	}
}
