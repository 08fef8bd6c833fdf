/*
 * Backs a picture-picking grid. Each ImageItem in the caller's list becomes a thumbnail cell with
 * a delete icon, and one extra trailing cell holds the add button, which is hidden once nine items
 * exist. Clicks go to listener objects that receive this adapter and, for picture cells, the
 * position. setUploadStatus stores a status per picture, keyed by origin path, and redraws the
 * grid so getView can show it as a label. For one status literal it also schedules a delayed
 * RemoveKeyRunnable.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmerel.tools.entity.ImageItem;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.imgtop.R;

import java.util.HashMap;
import java.util.List;

public class PicSelectAdapter extends BaseAdapter {
    /**
     * The list is held by reference, so changes the caller makes appear after
     * notifyDataSetChanged.
     */
    List<ImageItem> items;
    Context context;
    private ImageLoader imageLoader;

    public PicSelectAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        imageLoader = new ImageLoader(context);
        imageLoader.setMaxSize(100, 100);
        this.items = items;
    }

    // one extra cell for the "add picture" button
    @Override
    public int getCount() {
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The trailing add cell has no backing item, so position items.size() returns null.
        if (position == items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Status text keyed by an item's origin path; setUploadStatus writes it and getView reads it.
     */
    HashMap<String, String> uploadStatus = new HashMap<String, String>();

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        PicViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.pic_select_item, parent, false);

            holder = new PicViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.iv);
            holder.deleteIcon = (ImageView) view.findViewById(R.id.del_iv);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.label = (TextView) view.findViewById(R.id.tv);
            view.setTag(holder);
        } else {
            holder = (PicViewHolder) view.getTag();
        }

        // A recycled view may come from a picture cell, so the delete icon and label are hidden
        // again here. When items.size() is 9 the add image is hidden, so no tenth picture can be
        // added from this cell.
        if (position == items.size()) {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.label.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.photoshop_add1);
            if (items.size() == 9) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setOnClickListener(new PicPostImageClickListener(this));
            }
        } else {
            final ImageItem item = items.get(position);
            String imgUrl = item.getThumbnail_path();
            if (imgUrl == null || imgUrl.equals("")) {
                imgUrl = item.getOrigin_path();
            }
            // Visibility is reset because a recycled view may have come from an add cell whose
            // image was hidden.
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setRotation(item.getRotationDegree());
            imageLoader.display(holder.image, imgUrl);
            holder.image.setOnClickListener(new PicPostPositionClickListener(this, position));
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setOnClickListener(new RemoveItemClickListener(this, position));

            // The label is shown only while a status is recorded for this item's origin path.
            String status = uploadStatus.get(item.getOrigin_path());
            if (uploadStatus.get(item.getOrigin_path()) != null) {
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText(status + "");
            } else {
                holder.label.setVisibility(View.GONE);
            }
        }
        return view;
    }

    Handler handler = new Handler();

    /**
     * Call this on the thread that created handler, because it notifies the adapter directly. The
     * matching literal triggers the runnable after 1200 ms.
     */
    public void setUploadStatus(String key, String status) {
        uploadStatus.put(key, status);
        this.notifyDataSetChanged();
        if (status.equals("上传成功")) {
            handler.postDelayed(new RemoveKeyRunnable(this, key), 1200);
        }
    }

    class PicViewHolder {
        ImageView image;
        ImageView deleteIcon;
        TextView label;
    }
}
