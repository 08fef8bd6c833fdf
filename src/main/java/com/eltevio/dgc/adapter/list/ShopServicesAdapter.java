/*
 * Lists ShopServicesInfo rows with an image, name, description and price. setItems replaces and
 * appendItems extends the adapter's own list; both ignore null or empty input and otherwise
 * refresh the view. getView fills each row from a cached holder.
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
import com.eltevio.dgc.entity.ShopServicesInfo;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.imgtop.R;

import java.util.ArrayList;
import java.util.List;

public class ShopServicesAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader imageLoader;
    private List<ShopServicesInfo> items;

    public ShopServicesAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(this.context);
        items = new ArrayList<ShopServicesInfo>();
    }

    public void setItems(List<ShopServicesInfo> items) {
        // An empty batch leaves the existing rows untouched instead of clearing them.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }
    }

    public void appendItems(List<ShopServicesInfo> items) {
        // New rows go after the current ones; null or empty input changes nothing and skips the
        // refresh.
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
        ServiceViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.shop_service_item_layout, null);
            holder = new ServiceViewHolder();
            holder.logo = (ImageView) view.findViewById(R.id.ServiceImg);
            holder.nameTv = (TextView) view.findViewById(R.id.name);
            holder.infoTv = (TextView) view.findViewById(R.id.desc);
            holder.priceTv = (TextView) view.findViewById(R.id.price);
            view.setTag(holder);
        } else {
            holder = (ServiceViewHolder) view.getTag();
        }
        // Loading depends on the service id being non-null and not "0", while the URL itself is
        // built from getImg_id. If the check fails nothing is set, so the view keeps its previous
        // image.
        if (items.get(i).getService_id() != null && !items.get(i).getService_id().equals("0")) {
            String imgUrl = ImageUrls.getUrl(context, R.string.comm_cut_img_url, items.get(i).getImg_id());
            imageLoader.display(holder.logo, imgUrl);
        }
        holder.nameTv.setText(items.get(i).getName() + "");
        holder.infoTv.setText(items.get(i).getInfo() + "");
        // The price is prefixed with the U+FFE5 currency sign; through string concatenation a null
        // price shows as null.
        holder.priceTv.setText("\uffe5" + items.get(i).getPrice());
        return view;
    }

    /**
     * Cached child views, stored as the row's tag so that recycled rows skip findViewById.
     */
    class ServiceViewHolder {
        ImageView logo;
        TextView nameTv;
        TextView infoTv;
        TextView priceTv;
    }

}
