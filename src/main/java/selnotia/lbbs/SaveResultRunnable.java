/*
 * Runs once an edit-save reply arrives: lets the activity handle the result first, then clears its
 * submitting flag and hides the loading layout.
 */
package selnotia.lbbs;

import android.view.View;

/** 改帖的应答到了：显示结果，收起“保存中” */
class SaveResultRunnable implements Runnable {
    final LbbsPostEditActivity activity;

    SaveResultRunnable(LbbsPostEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handleSaveResult();
        activity.submitting = false;
        activity.loadingLayout.setVisibility(View.GONE);
    }
}
