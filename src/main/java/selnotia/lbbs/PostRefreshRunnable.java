package selnotia.lbbs;

class PostRefreshRunnable implements Runnable {
    final LbbsPostViewActivity activity;

    PostRefreshRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void run() {
		activity.onPostDeleted();
		activity.isDeleting = false;
	}
}
