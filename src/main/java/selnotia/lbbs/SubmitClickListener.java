/*
 * Click listener that calls submitPost on its LbbsNewPostActivity, the same action
 * SendClickListener performs.
 */
package selnotia.lbbs;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

    final LbbsNewPostActivity activity;

    SubmitClickListener(LbbsNewPostActivity lbbsnewpostactivity) {
        super();
        activity = lbbsnewpostactivity;
    }

    @Override
    public void onClick(View v) {
        activity.submitPost();
    }
}
