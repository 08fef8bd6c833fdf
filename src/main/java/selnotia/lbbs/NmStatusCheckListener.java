/*
 * Copies the anonymous checkbox state into the new-post activity's nmPost field on every change.
 */
package selnotia.lbbs;

import android.widget.CompoundButton;

/** 发帖页的“匿名”勾选：发表时 nm_post 为 yes/no */
class NmStatusCheckListener implements CompoundButton.OnCheckedChangeListener {
    final LbbsNewPostActivity activity;

    NmStatusCheckListener(LbbsNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.nmPost = isChecked;
    }
}
