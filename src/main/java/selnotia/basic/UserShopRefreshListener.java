/*
 * Calls loadShops on every click, with no check here for a request that is already running.
 */
package selnotia.basic;

import android.view.View;

// 加载失败后的“重试”、标题栏的刷新：重新请求常用商家
class UserShopRefreshListener implements View.OnClickListener {
	final UserShopActivity activity;

	UserShopRefreshListener(UserShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadShops();
	}
}
