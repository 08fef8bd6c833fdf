/*
 * Binds a list of PindaoInfo records to channel rows and lets the user follow or unfollow each one
 * from its row. The followed list comes from the caller and is held by reference, so both getView
 * and toggleFollow read and change that same list. Each toggle also makes a matching save or
 * delete through favorites. getView attaches a ChannelFollowClickListener to every row, and that
 * listener calls back into toggleFollow with the row's own views, which are then restyled in
 * place. mode decides whether rows show a description (1) or a distance and address (any other
 * value).
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.util.DrawableUtil;
import com.eltevio.dgc.util.distance.DistanceUtil;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.db.DbManager;
import com.ixmerel.tools.exception.DbException;

import selnotia.imgtop.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Owned by the adapter: setItems and addItems copy elements into this list rather than keeping
	 * the caller's list.
	 */
	private List<PindaoInfo> items;
	/**
	 * Not copied, so toggleFollow's add and remove also change the caller's list; membership is
	 * tested with contains, that is, with PindaoInfo equality.
	 */
	private List<PindaoInfo> followed;
	private ImageLoader imageLoader;
	private int mode;

	private DbManager favorites;

	public ChannelAdapter(Context context, int mode, DbManager favorites, List<PindaoInfo> followed) {
		this.context = context;
		this.mode = mode;
		this.favorites = favorites;
		items = new ArrayList<PindaoInfo>();
		this.followed = followed;
		imageLoader = new ImageLoader(context);
	}

	/**
	 * Replaces all rows; a null list leaves the adapter empty, and the view is redrawn either way.
	 */
	public void setItems(List<PindaoInfo> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends; a null or empty list changes nothing and triggers no redraw.
	 */
	public void addItems(List<PindaoInfo> list) {
		if (list != null && list.size() > 0) {
			items.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it refers to a different record after setItems changes
		// the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and cached in the tag. Settings made only
		// here, such as hiding addrView and setting the distance icon, therefore last for every
		// later reuse of that row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
			holder = new ViewHolder();
			holder.headView = (ImageView) convertView.findViewById(R.id.channel_head_view);
			holder.nameView = (TextView) convertView.findViewById(R.id.channel_name);
			holder.num1View = (TextView) convertView.findViewById(R.id.channel_num1);
			holder.num2View = (TextView) convertView.findViewById(R.id.channel_num2);
			holder.descView = (TextView) convertView.findViewById(R.id.channel_des);
			holder.distanceView = (TextView) convertView.findViewById(R.id.channel_distance);
			holder.addrView = (TextView) convertView.findViewById(R.id.channel_addr);
			holder.addrView.setVisibility(View.GONE);
			holder.descLayout = (LinearLayout) convertView.findViewById(R.id.channel_desc_ll);
			holder.disLayout = (LinearLayout) convertView.findViewById(R.id.channel_dis_ll);
			holder.disIcon = (ImageView) convertView.findViewById(R.id.channel_dis_ico_iv);
			holder.disIcon.setBackgroundDrawable(DrawableUtil.getDrawable("oc_location_ico"));
			holder.followLayout = (LinearLayout) convertView.findViewById(R.id.channel_gz_ly);
			holder.followIcon = (ImageView) convertView.findViewById(R.id.gz_btn);
			holder.followText = (TextView) convertView.findViewById(R.id.gz_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Follow styling is recomputed on every bind because a recycled row may still show the
		// previous record's state.
		var info = items.get(position);
		if (followed.contains(info)) {
			holder.followLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.oc_corners_green_un_chose_bg));
			holder.followIcon.setVisibility(View.GONE);
			holder.followText.setText("已关注");
		} else {
			holder.followLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.oc_common_btn_selector));
			holder.followLayout.setBackgroundDrawable(DrawableUtil.getDrawable("oc_common_btn_selector"));
			holder.followIcon.setVisibility(View.VISIBLE);
			holder.followText.setText("关注");
		}
		// An empty id or the id "0" both mean no image, so a record with img_id "0" gets the
		// default section_channel_logo.
		if (!TextUtils.isEmpty(info.getImg_id()) && !info.getImg_id().equals("0")) {
			var url = ImageUrls.getUrl(context, R.string.comm_cut_img_url, info.getImg_id());
			imageLoader.display(holder.headView, url);
		} else {
			holder.headView.setImageDrawable(context.getResources().getDrawable(R.drawable.section_channel_logo));
		}
		var name = info.getTitle();
		// Appending "" turns a null title into the text "null" instead of passing null to setText.
		holder.nameView.setText(name + "");
		holder.num1View.setText(info.getUser_num() + "");
		holder.num2View.setText(info.getPost_num() + "");
		if (mode == 1) {
			holder.descLayout.setVisibility(View.VISIBLE);
			holder.disLayout.setVisibility(View.GONE);
			holder.descView.setText(info.getDesc() + "");
		} else {
			holder.descLayout.setVisibility(View.GONE);
			holder.disLayout.setVisibility(View.VISIBLE);
			holder.distanceView.setText(DistanceUtil.format(info.getDistance()) + "");
			holder.addrView.setText(info.getAddr() + "");
		}
		// A new listener is attached on every bind so a tap acts on the record now shown, not the
		// one the recycled row first held.
		holder.followLayout.setOnClickListener(new ChannelFollowClickListener(this, info, holder.followIcon, holder.followText, holder.followLayout));

		return convertView;
	}

	/**
	 * Swaps the whole followed list and redraws every row's follow state.
	 */
	public void setFollowed(List<PindaoInfo> followed) {
		this.followed = followed;
		notifyDataSetChanged();
	}

	/**
	 * If AppPrefs reports the network as "UnKnown" or "No", only a toast is shown and nothing
	 * changes. Otherwise membership in followed is flipped and mirrored into favorites. A
	 * DbException is only printed, so the in-memory change stays even if the database call fails.
	 */
	public void toggleFollow(PindaoInfo info, ImageView icon, TextView nameText, View view) {

		if (AppPrefs.getInstance().getNetStatus().equals("UnKnown") || AppPrefs.getInstance().getNetStatus().equals("No")) {
			Toast.makeText(context, "无法连接到网络，请先连接网络", Toast.LENGTH_SHORT).show();
		} else {

			var unfollowed = false;
			if (followed.contains(info)) {
				followed.remove(info);
				unfollowed = true;
				try {
					favorites.delete(info);
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else {
				followed.add(info);
				unfollowed = false;
				try {
					favorites.save(info);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			// The tapped row's views are restyled directly without notifyDataSetChanged, using the
			// same styling that getView would apply for the new state.
			if (unfollowed) {
				view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.oc_common_btn_selector));
				view.setBackgroundDrawable(DrawableUtil.getDrawable("oc_common_btn_selector"));
				icon.setVisibility(View.VISIBLE);
				nameText.setText("关注");
			} else {
				view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.oc_corners_green_un_chose_bg));
				icon.setVisibility(View.GONE);
				nameText.setText("已关注");
			}
		}
	}


	class ViewHolder {
		ImageView headView;
		TextView nameView;
		TextView num1View;
		TextView num2View;
		TextView descView;
		TextView distanceView;
		TextView addrView;
		LinearLayout descLayout;
		LinearLayout disLayout;
		LinearLayout followLayout;
		ImageView disIcon;
		TextView followText;
		ImageView followIcon;
	}

}
