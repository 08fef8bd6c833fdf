/*
 * Click handler that asks the post view activity to load replies via loadReplies.
 */
package selnotia.lbbs;

import android.view.View;

class LoadMoreRepliesListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    LoadMoreRepliesListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		activity.loadReplies();
	}
}
