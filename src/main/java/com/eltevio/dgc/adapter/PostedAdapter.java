/*
 * Renders nearby posts as list rows, each showing distance, an address-plus-time line and the
 * subject with thumbnails. getView keeps only images whose recorded width and height are both at
 * least 120, then picks a layout. More than two such images fill a three-thumbnail row, and one or
 * two show just the first image in a single-image row. With none, the single-image row is shown
 * with its thumbnail hidden. addItems grows the list without notifying, so callers must call
 * notifyDataSetChanged afterwards.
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

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.ChannelPosted;
import com.eltevio.dgc.util.DrawableUtil;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.imgtop.R;
import selnotia.util.DateUtil;
import selnotia.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostedAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ChannelPosted> posts;
    private ImageLoader imageLoader;

    private Context context;

    public PostedAdapter(Context context, List<ChannelPosted> posts) {
        this.context = context;
        this.posts = posts;
        this.inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }


    /**
     * Null or empty input is ignored, and a null backing list is created on first use. Views are
     * not refreshed here.
     */
    public void addItems(List<ChannelPosted> posts) {
        if (posts != null && posts.size() > 0) {
            if (this.posts == null) {
                this.posts = new ArrayList<>();
            }
            this.posts.addAll(posts);
        }
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list never asks getView or getItem to index into
        // it.
        return posts != null ? posts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        PostedViewHolder holder;
        ChannelPosted item = posts.get(pos);
        if (view == null) {
            // The row is inflated with no parent, so layout params on the root of the row layout
            // are not applied.
            view = inflater.inflate(R.layout.nearby_posted_item, null);
            holder = new PostedViewHolder();
            holder.content1 = (RelativeLayout) view.findViewById(R.id.home_item_content_1);
            // Both layouts start hidden; the image logic below decides which one becomes visible.
            holder.content1.setVisibility(View.GONE);
            holder.titleTv1 = (TextView) view.findViewById(R.id.hot_item_title_tv_1);
            holder.thumbIcon = (ImageView) view.findViewById(R.id.hot_item_iv_1);

            holder.content2 = (RelativeLayout) view.findViewById(R.id.home_item_content_2);
            holder.content2.setVisibility(View.GONE);
            holder.titleTv2 = (TextView) view.findViewById(R.id.hot_item_title_tv_2);
            int[] img_ids = new int[]{R.id.hot_item_iv2_1, R.id.hot_item_iv2_2, R.id.hot_item_iv2_3};
            for (int i = 0; i < img_ids.length; i++) {
                holder.thumbIcons[i] = (ImageView) view.findViewById(img_ids[i]);
            }

            holder.flagIcon = (ImageView) view.findViewById(R.id.hot_item_flag);
            holder.userNameTv = (TextView) view.findViewById(R.id.hot_item_usr_name);
            holder.goodTv = (TextView) view.findViewById(R.id.hot_item_good);
            holder.commentTv = (TextView) view.findViewById(R.id.hot_item_comment_tv);
            holder.timeTv = (TextView) view.findViewById(R.id.hot_item_time_tv);
            holder.moreIcon = (ImageView) view.findViewById(R.id.hot_item_more);
            holder.moreLayout = (RelativeLayout) view.findViewById(R.id.hot_item_more_rl);

            holder.posted = item;

            holder.locationIcon = (ImageView) view.findViewById(R.id.nearby_location_iv);
            // The location icon's background is the same for every row, so it is set once at
            // inflation rather than on each bind.
            holder.locationIcon.setBackgroundDrawable(DrawableUtil.getDrawable("oc_location_ico"));
            holder.distanceTv = (TextView) view.findViewById(R.id.nearby_distance);
            view.setTag(holder);
        } else {
            holder = (PostedViewHolder) view.getTag();
        }

        holder.distanceTv.setText(StringUtils.formatDistance(item.getDistance()) + "");

        String uname = "";
        // The address is prepended only when it is non-empty and differs from the placeholder
        // literal checked here; otherwise only the time is shown.
        if (!item.getLoc_addr().equals("未知地址") && !item.getLoc_addr().equals("")) {
            uname = item.getLoc_addr();
        }
        // Both operands are cast to long before multiplying by 1000, since for example
        // 1,700,000,000 × 1000 exceeds the int range.
        String timeStr = DateUtil.formatTime((long) item.getEdit_time() * (long) 1000);
        uname += timeStr;
        holder.userNameTv.setText(uname + "");

        List<String> img_list = item.getImg_list();
        // LinkedHashMap keeps img_list order for the layout choice below, and a repeated image id
        // is kept only once.
        Map<String, Map<String, Integer>> valid_imgs = new LinkedHashMap<String, Map<String, Integer>>();
        if (img_list != null && img_list.size() > 0) {
            for (int i = 0; i < img_list.size(); i++) {
                Map<String, String> img_wh = item.getImg_wh();
                if (img_wh != null) {
                    // Sizes are read from keys formed by w or h followed by the image id. A
                    // missing entry counts as 0 and so fails the size check, and a non-numeric
                    // entry makes parseInt throw. When img_wh is null, no image qualifies.
                    String wstr = img_wh.get("w" + img_list.get(i));
                    String hstr = img_wh.get("h" + img_list.get(i));
                    int w = 0;
                    if (wstr != null) {
                        w = Integer.parseInt(wstr);
                    }
                    int h = 0;
                    if (hstr != null) {
                        h = Integer.parseInt(hstr);
                    }
                    // only images of at least 120x120 are shown
                    if (w < 120 || h < 120) {
                        continue;
                    }
                    Map<String, Integer> size = new HashMap<String, Integer>();
                    size.put("w", w);
                    size.put("h", h);
                    valid_imgs.put(img_list.get(i), size);
                }
            }
        }

        int idx = 0;
        // With more than two valid images, the three-thumbnail layout takes the first three in
        // order. For example, with five valid images idx runs 0, 1, 2 and the loop breaks after
        // index 2, so thumbIcons is never overrun. With one or two, only the first image is shown,
        // in the single-image layout.
        for (Map.Entry<String, Map<String, Integer>> entry : valid_imgs.entrySet()) {
            if (valid_imgs.size() > 2) {
                holder.content1.setVisibility(View.GONE);
                holder.content2.setVisibility(View.VISIBLE);
                holder.titleTv2.setText("" + item.getSubject());
                String imgUrl = ImageUrls.getUrl(context, R.string.comm_cut_img_url, entry.getKey(), 200, 200);
                imageLoader.display(holder.thumbIcons[idx], imgUrl);
                if (idx == 2) {
                    break;
                }
                idx++;
                continue;
            } else {
                holder.content1.setVisibility(View.VISIBLE);
                holder.thumbIcon.setVisibility(View.VISIBLE);
                holder.content2.setVisibility(View.GONE);
                holder.titleTv1.setText("" + item.getSubject());
                String imgUrl = ImageUrls.getUrl(context, R.string.comm_cut_img_url, entry.getKey(), 200, 200);
                imageLoader.display(holder.thumbIcon, imgUrl);
                break;
            }
        }
        // With no qualifying image the loop above never ran, so the row is set up only here: the
        // subject is shown and the single-image thumbnail is hidden.
        if (valid_imgs.size() == 0) {
            holder.content1.setVisibility(View.VISIBLE);
            holder.content2.setVisibility(View.GONE);
            holder.titleTv1.setText("" + item.getSubject());
            holder.thumbIcon.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Caches the row's child views; thumbIcons has three slots that match the three ids in
     * getView's img_ids.
     */
    public class PostedViewHolder {
        public RelativeLayout content1;
        public TextView titleTv1;
        public ImageView thumbIcon;

        public RelativeLayout content2;
        public TextView titleTv2;
        public ImageView[] thumbIcons = new ImageView[3];

        public ImageView flagIcon;
        public TextView userNameTv;
        public TextView goodTv;
        public TextView commentTv;
        public TextView timeTv;
        public ImageView moreIcon;
        public RelativeLayout moreLayout;

        public ChannelPosted posted;

        public ImageView locationIcon;
        public TextView distanceTv;
    }

}
