/*
 * Logs each share outcome and posts a matching runnable to the activity's handler, so success,
 * failure and cancel are handled there rather than directly inside the callback.
 */
package selnotia.basic;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import selnotia.util.Logger;

import java.util.HashMap;

//分享的回调，处理分享成功、失败或取消的情况
class ShareListener implements PlatformActionListener {
	final UserRegistShareAppActivity that;

	ShareListener(UserRegistShareAppActivity that) {
		this.that = that;
	}

	@Override
	public void onComplete(Platform platform, int i, HashMap hashMap) {
		Logger.info(SelnotiaBaseActivity.TAG, "share success");
		// Each runnable is given this listener, not the activity.
		that.handler.post(new ShareSuccessRunnable(this));
	}

	@Override
	public void onError(Platform platform, int i, Throwable e) {
		// The throwable is only logged; the failure runnable gets no error detail.
		Logger.info(SelnotiaBaseActivity.TAG, "share failed:" + e);
		that.handler.post(new ShareFailedRunnable(this));
	}

	@Override
	public void onCancel(Platform platform, int i) {
		Logger.info(SelnotiaBaseActivity.TAG, "share cancel");
		that.handler.post(new ShareCancelRunnable(this));
	}
}
