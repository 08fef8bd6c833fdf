/*
 * Calls loadNextPage, so the first page is fetched through the same path as every later page.
 */
package selnotia.basic;

// 附近商家：界面建好后取第一页
class ShopListSuccessCallback implements Runnable {
	final ShopListActivity activity;

	ShopListSuccessCallback(ShopListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadNextPage();
	}
}
