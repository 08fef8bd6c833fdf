/*
 * Opens the post viewer for a tapped row of a post list, passing the PostsSimpleInfo item and
 * marking the source page as hotInfo_page.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.eltevio.dgc.entity.api.PostsSimpleInfo;

import selnotia.lbbs.LbbsPostViewActivity;

/** 打开帖子列表中的帖子
 */
public class PostsItemClickListener implements AdapterView.OnItemClickListener {

    final Fragment fragment;

    public PostsItemClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows whose item is not a PostsSimpleInfo are ignored, and so is a null item.
        if (item instanceof PostsSimpleInfo) {
            Intent intent = new Intent(fragment.getActivity(), LbbsPostViewActivity.class);
            intent.putExtra("page", "hotInfo_page");
            intent.putExtra("hotInfo", (PostsSimpleInfo) item);
            fragment.startActivity(intent);
        }
    }
}
