/*
 * Shares the post's web link as plain text through the system chooser. The link is built from the
 * post id and the kind string resource.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import selnotia.imgtop.R;

class ShareClickListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    ShareClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		String postUrl = "http://m.forum.example/post_view.jsp?id=" + activity.postInfo.postId
				+ "&k="
				+ activity.getString(R.string.ibg_kind);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent
				.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, postUrl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser is titled with the activity's title and wraps the send intent as its target.
		activity.startActivity(Intent
				.createChooser(intent, activity.getTitle()));
	}
}
