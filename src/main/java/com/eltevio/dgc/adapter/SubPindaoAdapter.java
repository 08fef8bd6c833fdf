/*
 * Supplies rows for a list of sections, each with a label and an icon. Rows are recycled through a
 * tagged holder. On each bind the label is set, the icon is loaded from the section's image id or
 * set to a default logo, and a click listener is attached that opens the section at that position.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.PindaoInfo;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.imgtop.R;

import java.util.List;

public class SubPindaoAdapter extends BaseAdapter {
	Context context;
	List<PindaoInfo> items;
	private ImageLoader imageLoader;

	public SubPindaoAdapter(Context context, List<PindaoInfo> items) {
		this.context = context;
		this.items = items;
		imageLoader = new ImageLoader(this.context);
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
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		PindaoViewHolder holder = null;
		if (view == null) {
			// Inflating with the parent and false applies the parent's layout parameters without
			// attaching the view, which the adapter then returns itself.
			view = LayoutInflater.from(context).inflate(R.layout.sub_section_main_item_layout, parent, false);
			holder = new PindaoViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.sub_section_item_riv);
			holder.label = (TextView) view.findViewById(R.id.sub_section_item_tv);
			view.setTag(holder);
		} else {
			holder = (PindaoViewHolder) view.getTag();
		}
		// The "" + prefix shows a null kind as the text "null".
		holder.label.setText("" + items.get(position).getKind());
		// An image id that is null or the string "0" means the section has no picture. The loader
		// is then given a null URL for this icon and the default section logo is set as its
		// background.
		if (items.get(position).getImg_id() == null || items.get(position).getImg_id().equals("0")) {
			imageLoader.display(holder.icon, null);
			holder.icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.section_channel_logo));
		} else {
			String url = ImageUrls.getUrl(context, R.string.comm_cut_img_url, items.get(position).getImg_id());
			imageLoader.display(holder.icon, url);
		}
		// The listener stores only the position and looks up the item on click.
		view.setOnClickListener(new PindaoClickListener(this, position));
		return view;
	}

	class PindaoViewHolder {
		ImageView icon;
		TextView label;
	}
}
