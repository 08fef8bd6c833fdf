/*
 * Save action for editing a reply. It copies the text, audio id and audio length from the reply
 * dialog input into the activity, then calls submitEdit.
 */
package selnotia.lbbs;

import android.view.View;

class EditReplySaveListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    EditReplySaveListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		// All three fields are written before submitEdit, which runs right after them.
		activity.replyContent = activity.replyDialogHolder.getReplyInput().getText();
		activity.replyAudioId = activity.replyDialogHolder.getReplyInput().getAudioId();
		activity.replyAudioLen = activity.replyDialogHolder.getReplyInput().getAudioLen();

		activity.submitEdit();
	}
}
