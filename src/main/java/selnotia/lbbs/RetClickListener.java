/*
 * Title-bar back button of the new-post screen; it goes through the activity's own back handling,
 * so both paths behave alike.
 */
package selnotia.lbbs;

import android.view.View;

/** 发帖页标题栏的返回：和返回键一样，有内容时先问要不要存草稿 */
class RetClickListener implements View.OnClickListener {
    final LbbsNewPostActivity activity;

    RetClickListener(LbbsNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
