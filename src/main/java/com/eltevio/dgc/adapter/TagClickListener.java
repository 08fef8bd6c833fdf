/*
 * Opens the post detail activity for the tapped tag, passing the post under the "simpleInfo" extra
 * with the page marker "simpleInfo_page" and starting it from the adapter's context.
 */
package com.eltevio.dgc.adapter;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.entity.api.PostsSimpleInfo;

import selnotia.lbbs.LbbsPostViewActivity;

/**
 * 打开帖子详情
 */
class TagClickListener implements View.OnClickListener {
    final PostTagAdapter adapter;
    final PostsSimpleInfo info;

    TagClickListener(PostTagAdapter postTagAdapter, PostsSimpleInfo postsSimpleInfo) {
        this.adapter = postTagAdapter;
        this.info = postsSimpleInfo;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("page", "simpleInfo_page");
        intent.putExtra("simpleInfo", this.info);
        intent.setClass(this.adapter.context, LbbsPostViewActivity.class);
        this.adapter.context.startActivity(intent);
    }
}
