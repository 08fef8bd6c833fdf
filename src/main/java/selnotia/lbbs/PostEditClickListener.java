/*
 * Edit button of the post management dialog. It starts the post edit screen with the post id,
 * subject, content, owner uid, audio id and length taken from xid and xlen, and kind.
 */
package selnotia.lbbs;

import android.content.DialogInterface;
import android.content.Intent;

class PostEditClickListener implements DialogInterface.OnClickListener {
    final PostManageClickListener manager;

    PostEditClickListener(PostManageClickListener manager) {
        this.manager = manager;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(manager.activity, LbbsPostEditActivity.class);
		// Values are read when the button is clicked, so changes to postInfo made after the dialog
		// opened are included.
		intent.putExtra("post_id", manager.activity.postInfo.postId);
		intent.putExtra("subject", manager.activity.postInfo.subject);
		intent.putExtra("content", manager.activity.postInfo.content);
		intent.putExtra("uid", manager.activity.postInfo.uid);
		intent.putExtra("audio_id", manager.activity.xid);
		intent.putExtra("audio_len", manager.activity.xlen);
		intent.putExtra("kind", manager.activity.kind);
		manager.activity.startActivity(intent);
	}
}
