/*
 * Sets up a gallery made of one large image area and a thumbnail row, inflated from imgs_layout.
 * init shows a placeholder drawable in the large view and hides the thumbnail list. It also makes
 * two CutImageLoaders, a spare placeholder view and fixed layout params for thumbnail items. The
 * url list starts null and the bitmap and view lists start empty.
 */
package selnotia.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selnotia.imagecache.CutImageLoader;
import selnotia.imgtop.R;
import selnotia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ImagesLayout extends LinearLayout {

	public static String logTag = "ImagesLayout-TAG";

	List<String> urls = null;
	List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	List<ImageViewComm> imageViews = new ArrayList<ImageViewComm>();

	Context context = null;

	ImageViewComm bigImage = null;
	LinearLayout minImageList = null;

	LinearLayout bigImageArea = null;

	ImageViewComm placeholder;

	LinearLayout.LayoutParams itemParams;

	LinearLayout.LayoutParams bigParams = null;
	LinearLayout.LayoutParams minParams = null;

	ScreenUtil dimenHelper = null;

	CutImageLoader smallLoader = null;
	CutImageLoader bigLoader = null;

	int itemWidth = 120;
	int itemHeight = 120;
	int itemMargin = 6;

	Activity activity = null;


	public ImagesLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	void init(Context context) {
		this.context = context;

		dimenHelper = new ScreenUtil(context);

		// The two loaders differ only in the size values passed to them: 200 for smallLoader, 1000
		// for bigLoader.
		smallLoader = new CutImageLoader(context, 200, 200);
		bigLoader = new CutImageLoader(context, 1000, 1000);

		LayoutInflater.from(context).inflate(R.layout.imgs_layout,
				this, true);

		bigImage = (ImageViewComm) findViewById(R.id.big_img);
		minImageList = (LinearLayout) findViewById(R.id.min_img_list);
		bigImageArea = (LinearLayout) findViewById(R.id.big_img_area);

		bigImage.setImageResource(R.drawable.shop_service_g_1);

		// With the thumbnail list hidden, only the large image area shows at first.
		minImageList.setVisibility(GONE);

		bigImageArea.setVisibility(VISIBLE);

		placeholder = new ImageViewComm(context);
		placeholder.setImageResource(R.drawable.shop_service_g_1);

		// Item width and height pass through dimenHelper.toPixels. The margin of 6 goes to
		// setMargins unconverted, and setMargins takes raw pixels.
		itemParams = new LinearLayout.LayoutParams(dimenHelper.toPixels(itemWidth), dimenHelper.toPixels(itemHeight));
		itemParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin); 
	}
}
