/*
 * Click handler that calls submitPost on the post editing activity.
 */
package selnotia.lbbs;

import android.view.View;

/** 改帖页的“发表”按钮：保存修改 */
class NewPostButtonListener implements View.OnClickListener {
    final LbbsPostEditActivity activity;

    NewPostButtonListener(LbbsPostEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitPost();
    }
}
