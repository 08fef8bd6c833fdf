/*
 * Send action of the reply dialog. It copies the text, audio id and audio length from the dialog
 * input into the activity, then passes the text to submitReply.
 */
package selnotia.lbbs;

import android.view.View;

class ReplySendListener implements View.OnClickListener {
    final ReplyDialogRunnable task;

    ReplySendListener(ReplyDialogRunnable task) {
        this.task = task;
    }

	@Override
	public void onClick(View v) {
		// The activity is reached through the runnable that built the dialog, so both act on the
		// same activity.
		task.activity.replyContent = task.activity.replyDialogHolder.getReplyInput().getText();
		task.activity.replyAudioId = task.activity.replyDialogHolder.getReplyInput().getAudioId();
		task.activity.replyAudioLen = task.activity.replyDialogHolder.getReplyInput().getAudioLen();
		task.activity.submitReply(task.activity.replyContent);
	}
}
