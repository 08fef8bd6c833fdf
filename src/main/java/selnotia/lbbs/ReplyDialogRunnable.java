/*
 * Opens the reply dialog prefilled with the stored reply text and audio, with a send action
 * handled by ReplySendListener. It records dialogId 1 on the activity.
 */
package selnotia.lbbs;

class ReplyDialogRunnable implements Runnable {
    final LbbsPostViewActivity activity;

    ReplyDialogRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void run() {
		activity.createReplyDialog("post_reply",
				activity.replyAudioId,
				activity.replyAudioLen,
				activity.replyContent)
				.withHeader("参与该话题")
				.withAction(1, "发言", new ReplySendListener(this));
		activity.dialogId = 1;
	}
}
