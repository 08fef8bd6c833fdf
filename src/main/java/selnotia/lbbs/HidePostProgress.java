/*
 * Runnable that ends a post submission on the activity: the activity handles the result, its
 * submitting flag is cleared and its loading layout is hidden.
 */
package selnotia.lbbs;

import android.view.View;

class HidePostProgress implements Runnable {
    
    final LbbsNewPostActivity activity;

    HidePostProgress(LbbsNewPostActivity lbbsnewpostactivity) {
        super();
        activity = lbbsnewpostactivity;
    }

    @Override
    public void run() {
        activity.handleSubmitResult();
        activity.submitting = false;
        activity.loadingLayout.setVisibility(View.GONE);
    }
}
