/*
 * List adapter for nearby users, built on the friend_item2 row layout. Each row shows an avatar
 * loaded by tx_id, a location icon, a formatted distance, the name and the location address. A
 * null user list shows as empty.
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
import com.eltevio.dgc.entity.NearUser;
import com.eltevio.dgc.util.DrawableUtil;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.imgtop.R;

import java.util.List;

/**
 * 附近的人：头像、称呼、位置和距离
 */
public class NearUserAdapter extends BaseAdapter {

    private final Context context;
    private final List<NearUser> users;
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;

    public NearUserAdapter(Context context, List<NearUser> users) {
        this.context = context;
        this.users = users;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused as they are. Every field below is set again so no value
            // from an earlier user remains.
            convertView = inflater.inflate(R.layout.friend_item2, null);
        }
        NearUser user = users.get(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_item);
        // The default head is put back first, so a recycled row never shows another user's avatar
        // while the new one loads.
        imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_head));
        // A null or "0" tx_id counts as no avatar, and the loader gets a null address.
        if (user.getTx_id() != null && !user.getTx_id().equals("0")) {
            imageLoader.display(imageView, ImageUrls.getUrl(context, R.string.comm_cut_img_url, user.getTx_id()));
        } else {
            imageLoader.display(imageView, null);
        }
        ((ImageView) convertView.findViewById(R.id.friend_add_ico)).setBackgroundDrawable(DrawableUtil.getDrawable("oc_location_ico"));
        // Distance is in metres. Below 1000 it shows as whole metres, e.g. 850 gives "850米". From
        // 1000 up it shows as kilometres with one decimal, e.g. 1500 gives "1.5千米". String.format
        // uses the default locale, so the decimal mark follows it.
        long distance = user.getDistance();
        ((TextView) convertView.findViewById(R.id.loc_distance))
                .setText(distance < 1000 ? distance + "米" : String.format("%.1f千米", distance / 1000.0));
        ((TextView) convertView.findViewById(R.id.name_item)).setText(user.getName());
        ((TextView) convertView.findViewById(R.id.id_item)).setText(user.getLoc_addr());
        return convertView;
    }
}
