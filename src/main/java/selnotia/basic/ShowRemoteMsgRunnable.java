/*
 * Shows the remote message list first and only then clears isLoading.
 */
package selnotia.basic;

class ShowRemoteMsgRunnable implements Runnable {
	final HttpImActivity activity;

	ShowRemoteMsgRunnable(HttpImActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showRemoteMsgList();
		activity.isLoading = false;
	}
}
