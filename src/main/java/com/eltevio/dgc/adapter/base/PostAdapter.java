/*
 * Base for adapters of posts held as a list of T, filled through setItems and appendItems. create
 * reads the oc_custom_post_style integer resource and returns a PostsSimpleAdapter when it is 1,
 * or a PostsAdapter for any other value.
 */
package com.eltevio.dgc.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.eltevio.dgc.adapter.PostsAdapter;
import com.eltevio.dgc.adapter.PostsSimpleAdapter;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;

import selnotia.imgtop.R;

import java.util.List;

public abstract class PostAdapter<T> extends BaseAdapter {
    public static PostAdapter<PostsSimpleInfo> create(Context mContext) {
       return mContext.getResources().getInteger(R.integer.oc_custom_post_style) == 1 ?
                new PostsSimpleAdapter(mContext) : new PostsAdapter(mContext);
    }

    public abstract void setItems(List<T> posts);

    public abstract void appendItems(List<T> posts);
}
