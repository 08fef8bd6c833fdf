/*
 * Applies one page of the channel-list reply to PindaoListFragment, after Gson parses the JSON
 * body. On success, the page replaces the adapter contents while the fragment is refreshing and is
 * appended otherwise. On a failed reply, the list shows either a no-more marker or the server
 * message. onFinish clears the refreshing flag and, in mode 1, hides the loading dialog.
 */
package com.eltevio.dgc.fragment.channel;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.api.PinDaoListApi;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

import java.util.Objects;

class PindaoListCallback extends CacheAwareCallback<String> {
  final PindaoListFragment fragment;

  PindaoListCallback(PindaoListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onFinish() {
    super.onFinish();
    fragment.refreshing = false;
    if(fragment.fromMode==1&&fragment.loadingDialog!=null){
      fragment.loadingDialog.hideLoading();
    }
  }

  @Override
  public void onSuccess(ResponseInfo<String> responseInfo) {
    super.onSuccess(responseInfo);
    Gson gson = new Gson();
    PinDaoListApi info;
    try {
      // A null parse result or any parse exception becomes a failed response with a local message,
      // so the code below never sees a null info.
      info = Objects.requireNonNull(gson.fromJson(responseInfo.result,PinDaoListApi.class));
    }catch (Exception e){
      info = new PinDaoListApi();
      info.setRet(false);
      info.setMsg("服务器返回数据有误,无法解析");
    }
    DebugLog.log("-1--" + responseInfo.result);

    // Example: an item of kind "news" gets the title "news" and the kind "huashuo_pd"; items
    // already of kind huashuo_pd, or with a null kind, are unchanged.
    for (int i = 0 ; info.getList() != null && i < info.getList().size() ; i ++){//非 huashuo_pd 的频道：以 kind 作标题，kind 改为 huashuo_pd
      if(info.getList().get(i).getKind() != null && !info.getList().get(i).getKind().equals("huashuo_pd")){
        info.getList().get(i).setTitle(info.getList().get(i).getKind());
        info.getList().get(i).setKind("huashuo_pd");
      }
    }
    // Load-more stays disabled from initListView until the first reply arrives.
    fragment.listView.setPullLoadEnable(true);
    if (info.isRet()) {
      if (fragment.refreshing) {
        fragment.listView.refreshSuccess();
        fragment.refreshing = false;
        fragment.adapter.setItems(info.getList());
      } else {
        fragment.listView.stopLoadMore();
        fragment.adapter.addItems(info.getList());
      }
    } else {
      fragment.listView.stopRefresh();
      if (info.isNot_have()) {
        fragment.listView.showNoMore();
      } else {
        fragment.listView.setDataError("" + info.getMsg()); //数据错误
      }
    }
  }

  @Override
  public void onFailure(HttpException error, String msg) {
    fragment.listView.stopRefresh();
    fragment.listView.stopLoadMore();
    fragment.showToast(msg);
  }
}
