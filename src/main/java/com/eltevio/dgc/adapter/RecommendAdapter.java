/*
 * Renders RecommendInfo rows, each showing an image, the kind, two counts and a description. The
 * list passed in by the caller is held by reference and grows through addItems.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.RecommendInfo;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.widget.RoundImageView;

import selnotia.imgtop.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {
	private Context context;
	/**
	 * May be null; getCount then reports zero rows.
	 */
	private List<RecommendInfo> recommends;
	private LayoutInflater inflater;
	ImageLoader imageLoader;

	public RecommendAdapter(Context context, List<RecommendInfo> recommends) {
		this.context = context;
		this.recommends = recommends;
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context);
	}

	/**
	 * Appends to the caller's list, or creates a list if it was null; null or empty input is
	 * ignored. No redraw is triggered here, so new rows appear only once notifyDataSetChanged is
	 * called elsewhere.
	 */
	public void addItems(List<RecommendInfo> list) {
		if (list != null && list.size() > 0) {
			if (recommends != null) {
				recommends.addAll(list);

			} else {
				recommends = new ArrayList<RecommendInfo>();
				recommends.addAll(list);
			}

		}
	}

	@Override
	public int getCount() {
		return recommends != null ? recommends.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return recommends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No view holder is used: every bind looks up each view again, whether the row is new or
		// recycled.
		var info = recommends.get(position);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.recommend_item, null);
		var headView = (RoundImageView) convertView.findViewById(R.id.recom_head_view);
		// As with channels, an empty id or "0" means no image and shows the default logo.
		if (!TextUtils.isEmpty(info.getImg_id()) && !info.getImg_id().equals("0")) {
			var url = ImageUrls.getUrl(context, R.string.comm_cut_img_url, info.getImg_id());
			imageLoader.display(headView, url);
		} else {
			headView.setImageDrawable(context.getResources().getDrawable(R.drawable.section_channel_logo));
		}
		((TextView) convertView.findViewById(R.id.recom_name)).setText(info.getKind());
		((TextView) convertView.findViewById(R.id.recom_num1)).setText(info.getUser_num() + "");
		((TextView) convertView.findViewById(R.id.recom_num2)).setText(info.getRecom_num() + "");
		((TextView) convertView.findViewById(R.id.recom_desc)).setText(info.getDesc());
		// The tag is the bound record itself and is replaced on every bind.
		convertView.setTag(info);
		return convertView;
	}
}
