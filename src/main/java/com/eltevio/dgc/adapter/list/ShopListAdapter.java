/*
 * Lists ShopInfo rows showing a logo, name, notice, address and formatted distance. setItems swaps
 * in a new batch and appendItems adds a batch at the end. Both copy into the adapter's own list
 * and refresh the view. getView then binds each row through a cached view holder.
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
import com.eltevio.dgc.entity.ShopInfo;
import com.eltevio.dgc.util.distance.DistanceUtil;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.imgtop.R;

import java.util.ArrayList;
import java.util.List;

public class ShopListAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader imageLoader;
    private List<ShopInfo> items;

    public ShopListAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(this.context);
        items = new ArrayList<ShopInfo>();
    }

    public void setItems(List<ShopInfo> items) {
        // Null or empty input is ignored, so an empty result leaves the current rows in place
        // rather than clearing them.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }
    }

    public void appendItems(List<ShopInfo> items) {
        // Same guard as setItems; new rows are added after the existing ones.
        if (items != null && items.size() > 0) {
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
        ShopViewHolder holder;

        if (view == null) {
            // Inflated without a parent, so the root layout params of the item layout are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.shop_list_item_layout, null);
            holder = new ShopViewHolder();
            holder.logo = (ImageView) view.findViewById(R.id.shop_item_logo);
            holder.nameTv = (TextView) view.findViewById(R.id.shop_name);
            holder.noticeTv = (TextView) view.findViewById(R.id.shop_notice);
            holder.addressTv = (TextView) view.findViewById(R.id.shop_addr);
            holder.distanceTv = (TextView) view.findViewById(R.id.shop_item_distance_tv);
            view.setTag(holder);
        } else {
            holder = (ShopViewHolder) view.getTag();
        }
        // The logo is loaded only for a non-null image id other than "0"; otherwise the ImageView
        // is left as it was.
        if (items.get(i).getImg_id() != null && !items.get(i).getImg_id().equals("0")) {
            String imgUrl = ImageUrls.getUrl(context, R.string.comm_cut_img_url, items.get(i).getImg_id());
            imageLoader.display(holder.logo, imgUrl);
        }
        // Each text is built with + "", so a null value is shown as the text null.
        holder.nameTv.setText(items.get(i).getName() + "");
        holder.noticeTv.setText(items.get(i).getShop_notice() + "");
        holder.addressTv.setText(items.get(i).getAddress() + "");
        holder.distanceTv.setText(DistanceUtil.format(items.get(i).getDistance()));
        return view;
    }

    class ShopViewHolder {
        ImageView logo;
        TextView nameTv;
        TextView noticeTv;
        TextView addressTv;
        TextView distanceTv;
    }

}
