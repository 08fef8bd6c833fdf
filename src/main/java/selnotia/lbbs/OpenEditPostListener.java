/*
 * Click handler that starts LbbsPostEditActivity for the current post. It passes the extras that
 * activity reads in onCreate: post id, subject, content, author uid, audio id and length, and
 * kind. Unlike EditPostMenuListener, it checks neither login nor loaded content and waits for no
 * result.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

class OpenEditPostListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    OpenEditPostListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, LbbsPostEditActivity.class);
        intent.putExtra("post_id", activity.postInfo.postId);
        intent.putExtra("subject", activity.postInfo.subject);
        intent.putExtra("content", activity.postInfo.content);
        intent.putExtra("uid", activity.postInfo.uid);
        intent.putExtra("audio_id", activity.xid);
        intent.putExtra("audio_len", activity.xlen);
        intent.putExtra("kind", activity.kind);
        activity.startActivity(intent);
    }
}
