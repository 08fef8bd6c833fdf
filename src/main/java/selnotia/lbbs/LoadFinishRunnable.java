package selnotia.lbbs;

class LoadFinishRunnable implements Runnable {
    final LbbsPostViewActivity activity;

    LoadFinishRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void run() {
		activity.isUploading = false;
		activity.onReplySubmitted();
	}
}
