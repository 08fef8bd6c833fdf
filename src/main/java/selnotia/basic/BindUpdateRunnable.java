/*
 * Main-thread end of a bind request. It hides the loading view and shows the result, then clears
 * submitting so another bind can be sent.
 */
package selnotia.basic;

import android.view.View;

class BindUpdateRunnable implements Runnable {
	final UserBindShopActivity activity;

	BindUpdateRunnable(UserBindShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingLayout.setVisibility(View.GONE);
		activity.handleBindResult();
		activity.submitting = false;
	}
}
