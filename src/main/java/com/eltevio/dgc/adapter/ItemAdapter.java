/*
 * Supplies rows for a small menu list of ItemEntity entries, each with an icon and a coloured
 * name. It is used for the post long-press menu. Rows are recycled through a tagged holder, and
 * each bind sets the colour, text and icon from the entity at that position.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.entity.ItemEntity;

import selnotia.imgtop.R;

import java.util.List;

public class ItemAdapter extends BaseAdapter {
	private Context context;
	private List<ItemEntity> items;

	public ItemAdapter(Context context, List<ItemEntity> items) {
		this.context = context;
		this.items = items;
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
		ItemViewHolder holder = null;
		if (view == null) {
			holder = new ItemViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.social_posts_long_click_item_layout, null);
			holder.layout = (RelativeLayout) view.findViewById(R.id.item_rl);
			holder.icon = (ImageView) view.findViewById(R.id.iv);
			holder.name = (TextView) view.findViewById(R.id.tv);
			view.setTag(holder);
		}else{
			holder = (ItemViewHolder) view.getTag();
		}
		
		ItemEntity itemEntity = items.get(position);
		// A colour of 0 is treated as unset and replaced with the fixed opaque grey 0xFF323738.
		// Any other value is used as given, so a fully transparent colour cannot be chosen.
		if(itemEntity.getItemNameColor() == 0){
			holder.name.setTextColor(0xFF323738);
		}else{
			holder.name.setTextColor(itemEntity.getItemNameColor());
		}
		// The "" + prefix shows a null name as "null" instead of passing null to setText.
		holder.name.setText("" + itemEntity.getItemName());
		// The icon comes from the entity's drawable id on every bind, so a recycled row never
		// keeps the previous entry's icon.
		holder.icon.setImageResource(itemEntity.getDrawableId());
		return view;
	}
	class ItemViewHolder{
		RelativeLayout layout;
		ImageView icon;
		TextView name;
	}

}
