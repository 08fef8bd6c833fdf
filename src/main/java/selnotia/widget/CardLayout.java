/*
 * An abstract card view with an icon, title, "more" link and loading indicator, inflated once in
 * init. Subclasses supply the cache key, the network fetch, parsing and view updates.
 * getDataFromCached reads a JSON string from SdStorage under that key and passes it to parseData
 * and then updateView.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotia.NetworkTask;

import selnotia.db.SdStorage;
import selnotia.imgtop.R;
import selnotia.util.Logger;

import org.json.JSONObject;

abstract public class CardLayout extends LinearLayout implements
		NetworkTask.ApiCallback {
	public static String TAG = "CardLayout-TAG";

	protected TextView titleView;
	protected TextView moreView;
	protected Context context = null;

	protected ImageView iconView = null;
	protected View loadingView = null;
	
	protected NetworkTask helper = null;
	protected SdStorage cache = null;
	
	public CardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * The more link starts hidden and the loading view visible; subclasses switch them once data
	 * arrives.
	 */
	protected void init(Context context) {
		this.context = context;
		helper = new NetworkTask(context);

		cache = new SdStorage(context);

		LayoutInflater.from(context).inflate(R.layout.card_layout, this, true);
		
		iconView = (ImageView) findViewById(R.id.item_icon);
		
		titleView = (TextView) findViewById(R.id.item_title);
		moreView = (TextView) findViewById(R.id.item_more);
		
		loadingView = findViewById(R.id.item_loading);
		
		titleView.setText("");
		moreView.setText("[更多]");
		
		moreView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Used by getCacheJSON as the SdStorage key, so it must be stable across sessions for the
	 * cache to hit.
	 */
	protected abstract String getCacheKey();
	
	/**
	 * Returns true whenever cached JSON could be parsed; the boolean results of parseData and
	 * updateView are ignored.
	 */
	public boolean getDataFromCached() {
		boolean flag = false;
		JSONObject cacheInfo = this.getCacheJSON();
		if (cacheInfo != null) {
			parseData(cacheInfo);
			updateView(cacheInfo);
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Returns null both when no value is stored and when the stored string isn't valid JSON; the
	 * parse error is only logged.
	 */
	protected JSONObject getCacheJSON() {
		JSONObject info = null;
		String cacheKey = this.getCacheKey();
		
		String cacheJSON = cache.readValue(cacheKey);
		if (cacheJSON != null) {
			try {
				info = new JSONObject(cacheJSON);
			} catch (Exception e) {
				Logger.log(TAG, ""+e.getLocalizedMessage());
			}
		}
		return info;
	}
	
	public abstract boolean getDataFromNetWork();
	
	@Override
	public abstract boolean parseData(JSONObject json);

	@Override
	public abstract boolean updateView(JSONObject json);
	
}
