/*
 * Click handler that finishes the new-post activity when tapped.
 */
package selnotia.lbbs;

import android.view.View;

/** “确定离开吗？”里的“离开”：不存草稿，关掉发帖页 */
class LeaveClickListener implements View.OnClickListener {
    final LbbsNewPostActivity activity;

    LeaveClickListener(LbbsNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
