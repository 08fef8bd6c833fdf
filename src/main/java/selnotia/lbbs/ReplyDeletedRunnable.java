/*
 * Posted by DeleteReplyResponseCallback. It calls onReplyDeleted and then clears isDeletingReply.
 */
package selnotia.lbbs;

class ReplyDeletedRunnable implements Runnable {
    final LbbsPostViewActivity activity;

    ReplyDeletedRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void run() {
		activity.onReplyDeleted();
		activity.isDeletingReply = false;
	}
}
