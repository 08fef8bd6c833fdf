/*
 * Click listener that starts a post submission by calling submitPost on the LbbsNewPostActivity it
 * was built with.
 */
package selnotia.lbbs;

import android.view.View;

class SendClickListener implements android.view.View.OnClickListener {

	final LbbsNewPostActivity activity;

	SendClickListener(LbbsNewPostActivity lbbsnewpostactivity) {
		super();
		activity = lbbsnewpostactivity;
	}

	@Override
	public void onClick(View v) {
		activity.submitPost();
	}
}
