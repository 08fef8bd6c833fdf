/*
 * Submit button for the new-post screen. Every click calls submitPost on that activity.
 */
package selnotia.lbbs;

import android.view.View;

class NewPostClickListener implements View.OnClickListener {
    final LbbsNewPostActivity activity;

    NewPostClickListener(LbbsNewPostActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		activity.submitPost();
	}
}
