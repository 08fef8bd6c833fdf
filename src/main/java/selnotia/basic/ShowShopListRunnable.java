/*
 * Shows the parsed list first and clears requesting only after showShopList returns.
 */
package selnotia.basic;

// 显示常用商家列表，可以再次请求
class ShowShopListRunnable implements Runnable {
	final UserShopActivity activity;

	ShowShopListRunnable(UserShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showShopList();
		activity.requesting = false;
	}
}
