/*
 * Shows the loaded order detail and clears requesting so another load can start.
 */
package selnotia.basic;

class RefreshRunnable implements Runnable {
	final MyOrderInfoActivity activity;

	RefreshRunnable(MyOrderInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showOrderInfo();
		activity.requesting = false;
	}
}
