/*
 * Lays images out in side-by-side vertical columns, where getInputArea chooses the shortest column
 * for the next item. The constructor runs init, reads a column count and an enabled flag from XML
 * attributes, then calls setColumnCount. setColumnCount rebuilds the columns and their height
 * counters. getInputArea reads columnHeights, so setColumnCount must have run before it.
 */
package selnotia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selnotia.imagecache.CutImageLoader;
import selnotia.imgtop.R;
import selnotia.imgtop.StyleIds;
import selnotia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ImagesWaterFallFlowLayout extends LinearLayout {

	public static String logTag = "ImagesWaterFallFlowLayout-TAG";

	List<String> urls = null;
	List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	List<ImageViewComm> imageViews = new ArrayList<ImageViewComm>();

	Context context = null;

	ImageViewComm placeholder;
	LinearLayout.LayoutParams cellParams;
	LinearLayout.LayoutParams itemParams;
	LinearLayout.LayoutParams columnParams;

	LinearLayout container = null;

	ScreenUtil dimenHelper = null;

	CutImageLoader loader = null;

	int itemWidth = 100;
	int itemHeight = 100;
	int spacing = 10;
	int itemPixelWidth = 0;
	int itemPixelHeight = 0;
	int itemMargin = 6;
	
	int containerWidth = 0;
	
	Activity activity = null;

	int[] columnHeights = null;
	LinearLayout[] columns = null;
 
	boolean enabled = false;
	
	int columnCount = 0;
	int defaultColumnCount=2;
	
	
	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
		
		// A count of zero or less falls back to defaultColumnCount, which is 2.
		this.columnCount = this.columnCount <= 0 ? defaultColumnCount
				: this.columnCount;
		
		columnHeights = new int[this.columnCount];
		// The old columns are emptied before the arrays are replaced; the removeAllViews call
		// below then detaches the columns themselves.
		if(columns!=null){
			for(int i=0;i<columns.length;++i){
				columns[i].removeAllViews();
			}
		}
		columns = new LinearLayout[this.columnCount];

		// Each column gets weight 1, so the columns share the width equally.
		columnParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1);

		// 计算cellParams
		cellParams = new LinearLayout.LayoutParams(
				containerWidth / this.columnCount,
				containerWidth / this.columnCount);

		cellParams.setMargins(itemMargin, 0, itemMargin, itemMargin);
		
		//初始化
		this.removeAllViews();
		
		for(int i=0;i<columnHeights.length;++i){
			columnHeights[i]=0;
			columns[i]=new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			this.addView(columns[i], columnParams);
		}
	}

	public ImagesWaterFallFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// init must run before setColumnCount, which creates columns with the context that init
		// stores.
		init(context);
		
		TypedArray array = context.obtainStyledAttributes(attrs,
				StyleIds.Styleable.ImagesWaterFallFlowLayout);

		// Attribute index 0 is the column count (default 2) and index 1 is the enabled flag
		// (default false). The TypedArray is recycled once both are read.
		columnCount = array.getInteger(0, defaultColumnCount);
		enabled = array.getBoolean(1, false);
		array.recycle();
		
		setColumnCount(columnCount);
	}

	void init(Context context) {
		this.context = context;

		dimenHelper = new ScreenUtil(context);

		loader = new CutImageLoader(context, 200, 200);
		
		itemPixelWidth = dimenHelper.toPixels(itemWidth);
		itemPixelHeight = dimenHelper.toPixels(itemHeight);

		placeholder = new ImageViewComm(context);
		placeholder.setImageResource(R.drawable.shop_service_g_1);
	}

	/**
	 * 获取当前高度最小的列的序号
	 */
	int getInputArea() {

		int area = 0;
		
		int min=columnHeights[0];
		
		// Strict less-than keeps the lowest index on ties: heights {30, 10, 10} give 1.
		for(int i=1;i<columnCount;++i){
			if(columnHeights[i]<min){
				min = columnHeights[i];
				area = i;
			}
		}
		
		return (area);
	}
}
