/*
 * Finishes a collect or uncollect request for one waterfall post. When the server reports success,
 * it swaps the row's icon and updates the post's entry in the owner's flags map. Otherwise it
 * shows a toast with the server message. The collect field holds the state before the tap, so
 * success moves the post to the opposite state.
 */
package com.eltevio.dgc.adapter;

import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.http.ResponseInfo;

import selnotia.imgtop.R;

class CollectCallback extends CacheAwareCallback<String>  {

    final WaterfallAdapter owner;
    final boolean collect;
    final WaterfallAdapter.PostViewHolder holder;
    final int position;
    CollectCallback(WaterfallAdapter owner, boolean collect, WaterfallAdapter.PostViewHolder holder, int position){
      super();
       this.owner = owner;
       this.collect = collect;
       this.holder = holder;
       this.position = position;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
      
      super.onSuccess(responseInfo);
      ResultApi status = new Gson().fromJson(responseInfo.result, ResultApi.class);
      if (status.isRet()) {
        // collect true means the post was already collected, so success shows the
        // water_fall_flow_collection icon and clears the flag.
        if(collect){
            holder.collectIcon.setBackgroundResource(R.drawable.water_fall_flow_collection);
            owner.flags.get(owner.posts.get(position).getPost_id()).setCollect(false);
        }
        else{
            holder.collectIcon.setBackgroundResource(R.drawable.water_fall_flow_collected);
            owner.flags.get(owner.posts.get(position).getPost_id()).setCollect(true);
        }
      }
      else{
           Toast.makeText(owner.context, "收藏，失败：" + status.getMsg(), Toast.LENGTH_SHORT).show();
      }
    }
}
