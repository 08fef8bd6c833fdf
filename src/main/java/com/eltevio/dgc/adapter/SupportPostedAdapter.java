/*
 * Supplies rows for a list of users who gave support (praise) to a post. Each row shows the user's
 * round avatar, their name and the formatted praise time. A null list counts as empty. Each bind
 * looks up its views with findViewById instead of a holder, and then stores the item in the row's
 * tag.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.SupportPosted;
import selnotia.util.DateUtil;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.widget.CircleImageView;

import selnotia.imgtop.R;

import java.util.List;

public class SupportPostedAdapter extends BaseAdapter {
	private List<SupportPosted> items;
	private Context context;
	private LayoutInflater inflater;
	ImageLoader imageLoader;

	public SupportPostedAdapter(Context context, List<SupportPosted> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(this.context);
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows, so the list shows nothing instead of throwing.
		return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Only a null view is inflated. A recycled row is reused and all three views are
			// overwritten below.
			view = inflater.inflate(R.layout.support_posted_item, null);
		}
		SupportPosted supportPosted = items.get(position);
		CircleImageView iv = (CircleImageView) view.findViewById(R.id.support_user_tx);
		String url = ImageUrls.getUrl(context, R.string.comm_cut_img_url, supportPosted.getImg_id());
		imageLoader.display(iv, url);
		TextView name = (TextView) view.findViewById(R.id.support_user_name);
		name.setText(supportPosted.getName());
		TextView time = (TextView) view.findViewById(R.id.support_time);
		// praise_time is a numeric string in seconds, and null falls back to 0. A non-numeric
		// string makes Long.parseLong throw NumberFormatException. For example, "120" gives
		// 120,000 ms.
		long seconds = (supportPosted.getPraise_time() != null) ? Long.parseLong(supportPosted.getPraise_time()) : 0;
		long milliseconds = seconds * 1000;
		String formatTime = DateUtil.formatTime(milliseconds);
		time.setText(""+formatTime);
		// The row's tag holds the bound item, so code holding only the view can recover which
		// entry it shows.
		view.setTag(supportPosted);
		return view;
	}
}
