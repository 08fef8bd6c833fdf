/*
 * When the delete-reply confirmation dialog is clicked, asks the post view activity reached
 * through the owning delete menu listener to delete the reply.
 */
package selnotia.lbbs;

import android.content.DialogInterface;

class DeleteReplyConfirmListener implements DialogInterface.OnClickListener {

    final LbbsPostViewActivity.DeleteReplyMenuListener owner;

    DeleteReplyConfirmListener(LbbsPostViewActivity.DeleteReplyMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.deleteReply();
    }
}
