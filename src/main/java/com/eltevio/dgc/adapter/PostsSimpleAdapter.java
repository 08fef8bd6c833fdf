/*
 * Shows a list of posts as rows with a relative post time, a prefixed title, the board kind, the
 * read count, activity time text and at most one picture. The adapter owns its list: setItems
 * replaces its contents and appendItems adds to the end, and both refresh the view. getView reuses
 * rows through PostsViewHolder and works out the post's image sizes on every bind to decide
 * whether the picture is shown and which image to load.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.adapter.base.PostAdapter;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.util.ImageSizeUtil;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.time.TimeFormatter;

import selnotia.imgtop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PostsSimpleAdapter extends PostAdapter<PostsSimpleInfo> {

    private Context context;
    private List<PostsSimpleInfo> postsList;

    private ImageLoader imageLoader;

    /**
     * Delegates to getPost, so an out-of-range position throws as List.get does.
     */
    @Override
    public Object getItem(int position) {
        return getPost(position);
    }

    public PostsSimpleAdapter(Context context) {
        this.context = context;
        // Items are copied into this list, so later changes to a caller's list do not reach the
        // adapter.
        postsList = new ArrayList<PostsSimpleInfo>();
        imageLoader = new ImageLoader(this.context);
    }


    @Override
    public void setItems(List<PostsSimpleInfo> list) {
        // A null list is ignored and keeps the current rows, while an empty list clears them all.
        if (list != null) {
            postsList.clear();
            postsList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public void appendItems(List<PostsSimpleInfo> list) {
        // A null or empty page changes nothing and skips the redraw.
        if (list != null && list.size() > 0) {
            postsList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return postsList.size();
    }

    public PostsSimpleInfo getPost(int index) {
        return postsList.get(index);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostsViewHolder viewHolder = null;
        final PostsSimpleInfo postInfo = postsList.get(position);
        // Worked out again on each bind; each key is passed below as the image id when the picture
        // URL is built.
        Map<String, Map<String, Integer>> imgs = ImageSizeUtil.getImageSizes(postInfo);

        if (convertView == null) {
            viewHolder = new PostsViewHolder();
            // Inflated against the parent with attach set to false, so the layout params from the
            // XML are kept and the list view adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.social_activity_item_layout, parent, false);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.common_posts_title);
            viewHolder.picView = (ImageView) convertView.findViewById(R.id.common_posts_pic);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.common_posts_name);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.common_posts_time);
            viewHolder.readNumView = (TextView) convertView.findViewById(R.id.item_read_num_tv);
            viewHolder.activityTimeView = (TextView) convertView.findViewById(R.id.item_activity_time_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PostsViewHolder) convertView.getTag();
        }

        // Seconds are converted to milliseconds in long arithmetic before formatting as relative
        // time.
        viewHolder.timeView.setText("" + TimeFormatter.formatTimeAgo(postInfo.getCreate_time() * 1000L));
        viewHolder.titleView.setText(context.getString(R.string.oc_acts_posts_item_title_prefix) + postInfo.getSubject());
        // Appending "" turns non-String values into text; a null value would show as "null".
        viewHolder.nameView.setText(postInfo.getBbs_kind() + "");
        viewHolder.readNumView.setText(postInfo.getRead_num() + "");
        viewHolder.activityTimeView.setText(postInfo.getAct_time_info() + "");
        // The picture is hidden when the post has no image sizes; otherwise the single pass of the
        // loop below loads it.
        if (imgs.size() <= 0) {
            viewHolder.picView.setVisibility(View.GONE);
        } else {
            viewHolder.picView.setVisibility(View.VISIBLE);
        }
        // 只显示第一张图片
        for (Map.Entry<String, Map<String, Integer>> img : imgs.entrySet()) {
            viewHolder.picView.setVisibility(View.VISIBLE);
            // An entry without a "w" size loads no image.
            if (img.getValue().get("w") != null) {
                // Builds the image URL from the comm_cut_img_url template with the image id, 500
                // and 600 as arguments.
                String imageUrl = ImageUrls.getUrl(context, R.string.comm_cut_img_url, img.getKey(), 500, 600);
                imageLoader.display(viewHolder.picView, imageUrl);
            }
            break;

        }

        return convertView;
    }

    /**
     * Child views of one row, kept in the row's tag to avoid repeated lookups.
     */
    class PostsViewHolder {
        TextView titleView;
        TextView nameView;
        TextView timeView;
        ImageView picView;
        TextView readNumView;
        TextView activityTimeView;
    }

}
