/*
 * Selects the last row of the reply list, then selects one row past the first visible position.
 */
package selnotia.lbbs;

class ScrollToBottomRunnable implements Runnable {
    final LbbsPostViewActivity activity;

    ScrollToBottomRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void run() {

		activity.listView.setSelection(activity.listView.getCount());
		activity.listView.setSelection(activity.listView
				.getFirstVisiblePosition() + 1);
	}
}
