package selnotia.lbbs;

import android.content.DialogInterface;

class DialogOwnerConfirmListener implements DialogInterface.OnClickListener {

    final LbbsPostViewActivity.DeleteReplyMenuListener owner;

    DialogOwnerConfirmListener(LbbsPostViewActivity.DeleteReplyMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.deleteReply();
    }
}
