/*
 * Posted by DeleteResponseCallback. It calls onPostDeleted and then clears isDeleting.
 */
package selnotia.lbbs;

class PostDeletedRunnable implements Runnable {
    final LbbsPostViewActivity activity;

    PostDeletedRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void run() {
		activity.onPostDeleted();
		activity.isDeleting = false;
	}
}
