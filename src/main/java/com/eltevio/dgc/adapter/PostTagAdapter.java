/*
 * Lists posts as tappable subject tags, each row opening the post's detail screen through a
 * TagClickListener. A row view is inflated once, styled with a frame and font colour looked up by
 * name, and then rebound with the subject of the post at its position.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.util.DrawableUtil;

import selnotia.imgtop.R;

import java.util.List;

/**
 * 帖子标签列表适配器
 */
public class PostTagAdapter extends BaseAdapter {

    private List<PostsSimpleInfo> posts;
    Context context;

    public PostTagAdapter(Context context, List<PostsSimpleInfo> posts) {
        this.context = context;
        this.posts = posts;
    }

    @Override
    public int getCount() {
        // With no list the adapter still reports eight rows; getView then shows them without text
        // or a click listener.
        return posts != null ? posts.size() : 8;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        PostTagViewHolder holder;
        if (null == convertView) {
            holder = new PostTagViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.posts_tag_layout, null);
            holder.tagTv = (TextView) convertView.findViewById(R.id.posts_tag_tv);

            // The prefix styling is the same for every row, so it is applied only when a view is
            // first inflated, not on rebinding.
            convertView.findViewById(R.id.posts_tag_prefix_ll).setBackgroundDrawable(DrawableUtil.getDrawable(
                    "oc_section_main_zhi_ding_tag_frame"));
            ((TextView) convertView.findViewById(R.id.posts_tag_prefix_tv)).setTextColor(DrawableUtil.getColor("oc_section" +
                    "_main_zhi_ding_tag_font"));
            convertView.setTag(holder);
        } else {
            holder = (PostTagViewHolder) convertView.getTag();
        }

        // This check keeps the eight rows shown for a null list from reading a list that does not
        // exist.
        if (posts != null) {
            final PostsSimpleInfo info = posts.get(position);
            holder.tagTv.setText(info.getSubject());
            convertView.setOnClickListener(new TagClickListener(this, info));
        }

        return convertView;
    }

    class PostTagViewHolder {
        TextView tagTv;
    }
}
