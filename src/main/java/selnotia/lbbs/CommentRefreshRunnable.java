package selnotia.lbbs;

class CommentRefreshRunnable implements Runnable {
    final LbbsPostViewActivity activity;

    CommentRefreshRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void run() {
		activity.onEditSaved();

		activity.isEditing = false;
	}
}
