/*
 * Click handler bound to either the edit activity or the new-post activity. Each constructor sets
 * one and nulls the other, and onClick calls submitPost on whichever is set.
 */
package selnotia.lbbs;

import android.view.View;

/** 保存/发表失败提示下的“重试”：再提交一次 */
class RefreshClickListener implements View.OnClickListener {
    final LbbsPostEditActivity activity;
    final LbbsNewPostActivity newPostActivity;

    RefreshClickListener(LbbsPostEditActivity activity) {
        this.activity = activity;
        this.newPostActivity = null;
    }

    RefreshClickListener(LbbsNewPostActivity activity) {
        this.activity = null;
        this.newPostActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity != null) {
            activity.submitPost();
        } else {
            newPostActivity.submitPost();
        }
    }
}
