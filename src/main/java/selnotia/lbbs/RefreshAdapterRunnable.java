/*
 * Tells the reply adapter its data changed so the list redraws. It does nothing while the adapter
 * is null.
 */
package selnotia.lbbs;

class RefreshAdapterRunnable implements Runnable {
    final LbbsPostViewActivity activity;

    RefreshAdapterRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void run() {
		if (activity.replyAdapter != null) {
			activity.replyAdapter.notifyDataSetChanged();
		}
	}
}
