/*
 * Click handler that stores the post as a draft and then closes the new-post screen.
 */
package selnotia.lbbs;

import android.view.View;

/** “确定离开吗？”里的“保存”：存为草稿后离开 */
class SaveDraftClickListener implements View.OnClickListener {
    final LbbsNewPostActivity activity;

    SaveDraftClickListener(LbbsNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Saved before finish, so the draft is written while the activity still exists.
        activity.saveDraft();
        activity.finish();
    }
}
