package selnotia.lbbs;

class ListRefreshRunnable implements Runnable {
    final LbbsPostViewActivity activity;

    ListRefreshRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void run() {
		activity.onReplyDeleted();
		activity.isDeletingReply = false;
	}
}
