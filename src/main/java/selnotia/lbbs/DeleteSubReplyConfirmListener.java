/*
 * Runs when the user confirms a sub-reply deletion. It installs a DeleteSubReplyCallback on the
 * adapter's shared NetworkTask, then fires the delete request.
 */
package selnotia.lbbs;

import android.content.DialogInterface;

import selnotia.imgtop.R;
import com.eltevio.dgc.util.prefs.AppPrefs;

class DeleteSubReplyConfirmListener implements DialogInterface.OnClickListener {

    final SubReplyListAdapter.DeleteReplyListener replyListener;

    DeleteSubReplyConfirmListener(SubReplyListAdapter.DeleteReplyListener listener) {
        replyListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        replyListener.adapter.requester.setCallback(new DeleteSubReplyCallback(this));
        // Arguments alternate key and value: sub_id, reply_id, uid, s_id, s_udid. Both uid and
        // s_udid carry the udid from AppPrefs.
        replyListener.adapter.requester.request(R.string.del_sub_reply_url,
                new Object[]{"sub_id", replyListener.reply.subId, "reply_id",
                        replyListener.reply.replyId, "uid", AppPrefs.getInstance().getUdid(), "s_id",
                        AppPrefs.getInstance().getSid(), "s_udid", AppPrefs.getInstance().getUdid()});
    }
}
