package com.ixmerel.tools.http.callback;

import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;

/**
 * 一次请求的回调，全部在主线程调用：onStart，传输中的 onLoading，然后 onSuccess 或 onFailure，最后 onFinish。
 * 请求被取消后不再调用。
 */
public abstract class RequestCallback<T> {

    public void onStart() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    /** total 为总字节数（未知时为 -1），current 为已传字节数；isUploading 为 true 表示上传请求体。 */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public void onFinish() {
    }
}
