/*
 * Redraws the shop info first and only then clears isFetchingShopInfo.
 */
package selnotia.basic;

class ShowShopInfoTask implements Runnable {
	final ShopServiceActivity activity;

	ShowShopInfoTask(ShopServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.reloadShopInfo();
		activity.isFetchingShopInfo = false;
	}
}
