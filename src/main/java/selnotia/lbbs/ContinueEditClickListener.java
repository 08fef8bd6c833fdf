/*
 * Click handler that keeps the new-post screen open and moves input focus to its subject field.
 */
package selnotia.lbbs;

import android.view.View;

/** “确定离开吗？”里的“继续编辑”：留在发帖页，回到文字输入 */
class ContinueEditClickListener implements View.OnClickListener {
    final LbbsNewPostActivity activity;

    ContinueEditClickListener(LbbsNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.subjectEdit.requestFocus();
    }
}
