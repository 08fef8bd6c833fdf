/*
 * Finishing the activity closes the new-post screen; the listener keeps only the activity
 * reference it was built with.
 */
package selnotia.lbbs;

import android.view.View;

/** “请先登录帐号”里的“取消”：不登录就发不了话题，关掉发帖页 */
class CancelLoginClickListener implements View.OnClickListener {
    final LbbsNewPostActivity activity;

    CancelLoginClickListener(LbbsNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
