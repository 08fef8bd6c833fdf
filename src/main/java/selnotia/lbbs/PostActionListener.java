package selnotia.lbbs;

import android.view.View;

class PostActionListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    PostActionListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		activity.loadReplies();
	}
}
