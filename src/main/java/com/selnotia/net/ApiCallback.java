/*
 * Callback for paged requests: onNoData for an empty result, otherwise onDataReceived and then
 * onCompleteData.
 */
package com.selnotia.net;

import org.json.JSONObject;

/**
 * 分页接口的回调：没有数据时 onNoData；收到数据时在请求线程 onDataReceived，之后在主线程 onCompleteData。
 */
public interface ApiCallback {

    void onNoData();

    boolean onDataReceived(JSONObject json);

    boolean onCompleteData(JSONObject json);
}
