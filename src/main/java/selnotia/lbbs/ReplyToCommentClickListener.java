/*
 * Sends a sub-reply to one comment item. It reads the current text from the reply dialog input and
 * passes it with the item to postSubReply; audio fields are not read here.
 */
package selnotia.lbbs;

import android.view.View;

class ReplyToCommentClickListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;
    final PostItem item;

    ReplyToCommentClickListener(LbbsPostViewActivity activity, PostItem item) {
        this.activity = activity;
        // Fixed at construction, so each listener targets exactly one comment.
        this.item = item;
    }

	@Override
	public void onClick(View v) {
		activity.replyContent = activity.replyDialogHolder.getReplyInput().getText();
		activity.postSubReply(item, activity.replyContent);
	}
}
