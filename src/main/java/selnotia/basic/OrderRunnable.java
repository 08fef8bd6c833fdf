/*
 * Hides both loading indicators and shows the parsed orders, then clears loading so another page
 * can be requested.
 */
package selnotia.basic;

import android.view.View;

class OrderRunnable implements Runnable {
	final MyOrderActivity activity;

	OrderRunnable(MyOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingLayout.setVisibility(View.GONE);
		activity.loadingMoreView.setVisibility(View.GONE);
		activity.showOrders();
		activity.loading = false;
	}
}
