/*
 * Shows a list of VisitorInfo rows, each with an avatar, a name and a third line that depends on
 * the type given at construction. Type 0 labels each person as creator or administrator; any other
 * type shows the save time as a date. Each row's view is tagged with its VisitorInfo, so the item
 * can be read back from the view.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.VisitorInfo;
import selnotia.util.DateUtil;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.widget.CircleImageView;

import selnotia.imgtop.R;

import java.util.ArrayList;
import java.util.List;

public class VisitorAdapter extends BaseAdapter {

    private Context context;
    private List<VisitorInfo> visitors;
    ImageLoader imageLoader;
    private LayoutInflater inflater;

    private int type;

    public VisitorAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        visitors = new ArrayList<VisitorInfo>();
        imageLoader = new ImageLoader(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Null input adds nothing but still triggers a refresh.
     */
    public void addVisitors(List<VisitorInfo> visitors) {
        if (visitors != null) {
            this.visitors.addAll(visitors);
        }
        this.notifyDataSetChanged();
    }
    /**
     * Clears first, so passing null empties the list.
     */
    public void setVisitors(List<VisitorInfo> visitors) {
        this.visitors.clear();
        if (visitors != null) {
            this.visitors.addAll(visitors);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visitors != null ? visitors.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return visitors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are reused without a holder, so each child is looked up by id on every bind.
            convertView = inflater.inflate(R.layout.support_posted_item, null);
        }
        VisitorInfo visitorInfo = visitors.get(position);
        CircleImageView headIcon = (CircleImageView) convertView.findViewById(R.id.support_user_tx);
        // A null id or the id "0" means no avatar; in that case the default head drawable is set
        // as the background instead of loading an image.
        if (visitorInfo.getTx_id() != null && !visitorInfo.getTx_id().equals("0")) {
            String head_image_url = ImageUrls.getUrl(context, R.string.comm_cut_img_url, visitorInfo.getTx_id());
            imageLoader.display(headIcon, head_image_url);
        } else {
            headIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_head));
        }

        TextView name = (TextView) convertView.findViewById(R.id.support_user_name);
        name.setText(""+visitorInfo.getName());

        TextView time = (TextView) convertView.findViewById(R.id.support_time);

        if (type == 0) {
            if (visitorInfo.isCreator()) {
                time.setText("(创建人)");
            } else {
                time.setText("(管理员)");
            }
        } else {
            // Save time is in seconds and is converted to milliseconds before formatting.
            time.setText(""+DateUtil.formatDate(visitorInfo.getSave_time() * 1000L));
        }
        convertView.setTag(visitorInfo);
        return convertView;
    }
}
