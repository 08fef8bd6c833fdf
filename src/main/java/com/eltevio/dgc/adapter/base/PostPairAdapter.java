/*
 * Base for adapters fed with two lists, one of T and one of Y, through setItems and appendItems.
 * create reads the oc_custom_post_style integer resource and returns a HotPostsSimpleAdapter when
 * it is 1, or a HotPostsAdapter for any other value, both typed for PostsSimpleInfo and ActFlag.
 */
package com.eltevio.dgc.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.eltevio.dgc.adapter.HotPostsAdapter;
import com.eltevio.dgc.adapter.HotPostsSimpleAdapter;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;

import selnotia.imgtop.R;

import java.util.List;

public abstract class PostPairAdapter<T,Y> extends BaseAdapter {
   public static PostPairAdapter<PostsSimpleInfo,ActFlag> create(Context mContext) {
       return mContext.getResources().getInteger(R.integer.oc_custom_post_style) == 1 ?
                new HotPostsSimpleAdapter(mContext) : new HotPostsAdapter(mContext);
    }

    public abstract void setItems(List<T> item1,List<Y> item2);

    public abstract void appendItems(List<T> item1,List<Y> item2);
}
