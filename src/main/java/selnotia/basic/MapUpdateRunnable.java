/*
 * Reports a saved position correction on the map page, then clears submitting.
 */
package selnotia.basic;

class MapUpdateRunnable implements Runnable {
	final ShopMapActivity activity;

	MapUpdateRunnable(ShopMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.onCorrectionSaved();
		activity.submitting = false;
	}
}
