/*
 * Posted after a reply response. isUploading is cleared first, so onReplySubmitted already sees it
 * as false.
 */
package selnotia.lbbs;

class ReplySubmittedRunnable implements Runnable {
    final LbbsPostViewActivity activity;

    ReplySubmittedRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void run() {
		activity.isUploading = false;
		activity.onReplySubmitted();
	}
}
