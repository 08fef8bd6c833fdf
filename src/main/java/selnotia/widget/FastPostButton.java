/*
 * An ImageView button that, on click, builds a channel-selection dialog once and then shows it.
 * createPopup caches the ListView and the MyAlertDialog, so later clicks and show() reuse them.
 * Item clicks reach onItemClick, which does nothing.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selnotia.imagecache.CutImageLoader;

import selnotia.imgtop.R;
import selnotia.util.ListViewHeights;
import selnotia.util.ScreenUtil;

public class FastPostButton extends ImageView implements AdapterView.OnItemClickListener {
	public static String TAG = "FastPostButton-TAG";
	
	Context context = null;
	ListView listView = null;
	LayoutInflater inflater = null;
	CutImageLoader imageLoader = null;
	MyAlertDialog popup = null;

	public FastPostButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FastPostButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	void init(Context context){
		this.context = context;
		
		inflater = LayoutInflater.from(context);
		
		// Image loader sized to 100 by 100; the code shown here never uses it.
		this.imageLoader = new CutImageLoader(context, 100, 100);
	
		this.setBackgroundResource(R.drawable.say_fast_icon2);
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createPopup();
				popup.show();
			}});

	}
	
	/**
	 * Builds only when the list or the dialog is missing. The list height is fitted to its
	 * children with an offset of 55dp in pixels plus 4. The dialog has zero horizontal padding,
	 * lets scrolling be intercepted and hides its operation buttons.
	 */
	public void createPopup(){
		if (listView == null || popup == null) {
			View root = inflater.inflate(R.layout.pindao_select_view, null);
			listView = (ListView) root.findViewById(R.id.list);
			listView.setOnItemClickListener(this);
			ListViewHeights.fitHeightToChildrenWithOffset(listView, ScreenUtil.toPixels(context, 55d)+4);
			popup = MyAlertDialog.create(context).setTitle("选择频道，快速发言").setCustomView(root);
			popup.setHorizontalPadding(0);
			popup.setScrollInterceptable(true);
			popup.setOpVisibility(View.GONE);
		}
	}
	
	/**
	 * Does the same as a click, building the popup if needed first.
	 */
	public void show() {
		createPopup();
		popup.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
}
