/*
 * Implements LikeView on a HotPostViewHolder from HotPostsSimpleAdapter: the liked state chooses
 * which of two praise icons becomes the background, and the count is written to the praise count
 * text.
 */
package com.eltevio.dgc.view.impl;

import com.eltevio.dgc.adapter.HotPostsSimpleAdapter;
import com.eltevio.dgc.view.contract.LikeView;

import selnotia.imgtop.R;

public class LikeViewImpl implements LikeView {

    private HotPostsSimpleAdapter.HotPostViewHolder holder;

    public LikeViewImpl(HotPostsSimpleAdapter.HotPostViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void setLiked(boolean isThumbsUp) {

        // Liked uses social_hot_good_, while not liked uses social_hot_good.
        if (isThumbsUp) {
            holder.praiseIcon.setBackgroundDrawable(holder.praiseIcon.getContext().getResources().getDrawable( R.drawable.social_hot_good_));
        } else { // 没有点赞
            holder.praiseIcon.setBackgroundDrawable(holder.praiseIcon.getContext().getResources().getDrawable( R.drawable.social_hot_good));
        }
    }

    @Override
    public void setCount(String count) {
        holder.praiseCount.setText(count);
    }
}
