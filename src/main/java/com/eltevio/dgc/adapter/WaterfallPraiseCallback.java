/*
 * Finishes a praise or unpraise request for one waterfall post. When the server reports success,
 * it flips the row's icon, the shown count, the post's entry in the owner's flags map and the
 * post's stored praise_num. Otherwise it shows a toast with the server message. The praise field
 * holds the state before the tap.
 */
package com.eltevio.dgc.adapter;

import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

import selnotia.imgtop.R;

class WaterfallPraiseCallback extends CacheAwareCallback<String> {

  final WaterfallAdapter owner;
  final int position;
  final boolean praise;
  final WaterfallAdapter.PostViewHolder holder;
  WaterfallPraiseCallback(WaterfallAdapter owner,int position,boolean praise, WaterfallAdapter.PostViewHolder holder){
      super();
       this.owner = owner;
       this.position  = position;
       this.praise = praise;
       this.holder = holder;
       
  }

@Override
public void onSuccess(ResponseInfo<String> responseInfo) {
  super.onSuccess(responseInfo);
  ResultApi status = new Gson().fromJson(responseInfo.result, ResultApi.class);
  // Logs the raw response body before acting on it.
  DebugLog.debug(responseInfo.result);
  if (status.isRet()) {
      int num = 0;
      
      // A praise_num that is missing or not a number counts as 0.
      try{ num = Integer.parseInt(owner.posts.get(position).getPraise_num());}catch(Exception e){}
   
      // praise true means the post was already praised, so success lowers the count: a stored "7"
      // becomes "6". In the other branch, "7" becomes "8".
      if(praise){
          holder.goodIcon.setBackgroundResource(R.drawable.good_false);
          holder.goodCount.setText("" + (num - 1));
          owner.flags.get(owner.posts.get(position).getPost_id()).setPraise(false);
          owner.posts.get(position).setPraise_num("" + (num - 1));
      }
      else{
          holder.goodIcon.setBackgroundResource(R.drawable.good_true);
          holder.goodCount.setText("" + (num + 1));
          owner.flags.get(owner.posts.get(position).getPost_id()).setPraise(true);
          owner.posts.get(position).setPraise_num("" + (num + 1));
      }
  }
  else{
      Toast.makeText(owner.context, "赞，失败：" + status.getMsg(), Toast.LENGTH_SHORT).show();
  }
  
    
    
}
}
