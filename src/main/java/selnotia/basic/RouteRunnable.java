/*
 * When posted, runs showBusRound on the map activity; it holds only that reference.
 */
package selnotia.basic;

class RouteRunnable implements Runnable {
	final ShopMapActivity activity;

	RouteRunnable(ShopMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showBusRound();
	}
}
