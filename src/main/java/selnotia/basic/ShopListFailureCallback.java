/*
 * Calls updateView with null, which the nearby-shops page treats as the failed first load.
 */
package selnotia.basic;

// 附近商家：第一页没能开始取，显示加载失败和“重试”
class ShopListFailureCallback implements Runnable {
	final ShopListActivity activity;

	ShopListFailureCallback(ShopListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updateView(null);
	}
}
