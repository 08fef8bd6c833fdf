/*
 * Shows a list of LifeListInfo rows, each with a logo and a title. setItems replaces the contents
 * of the adapter's own list and refreshes the view. getView loads the logo from a URL built from
 * the item's image id, or sets a default background when there is none.
 */
package com.eltevio.dgc.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.LifeListInfo;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.imgtop.R;

import java.util.ArrayList;
import java.util.List;

public class LifeListAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Created empty in the constructor and only ever cleared and refilled, never replaced.
     */
    private List<LifeListInfo> items;

    public LifeListAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(this.context);
        items = new ArrayList<LifeListInfo>();
    }

    public void setItems(List<LifeListInfo> items) {
        // A null argument is ignored, but an empty list still clears all rows. Elements are copied
        // into the adapter's own list, so later changes to the caller's list do not show.
        if (this.items != null && items != null) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        LifeViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.life_item_layout, null);
            holder = new LifeViewHolder();
            holder.logo = (ImageView) view.findViewById(R.id.life_item_logo);
            holder.titleTv = (TextView) view.findViewById(R.id.life_item_title);
            view.setTag(holder);
        } else {
            holder = (LifeViewHolder) view.getTag();
        }
        // An image id of null or "0" takes the default-background branch instead of a network
        // load.
        if (items.get(i).getImg_id() != null && !items.get(i).getImg_id().equals("0")) {
            String imgUrl = ImageUrls.getUrl(context, R.string.comm_cut_img_url, items.get(i).getImg_id());
            imageLoader.display(holder.logo, imgUrl);
        } else {
            holder.logo.setBackgroundResource(R.drawable.life_img_default);
        }
        // Appending "" turns the title into a String, so a null title is shown as the text null.
        holder.titleTv.setText(items.get(i).getTitle() + "");

        return view;
    }

    class LifeViewHolder {
        ImageView logo;
        TextView titleTv;
    }
}
