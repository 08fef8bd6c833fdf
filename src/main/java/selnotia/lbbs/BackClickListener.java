/*
 * Delegates to onBackPressed so the title bar's back arrow takes the same path as the hardware
 * back key.
 */
package selnotia.lbbs;

import android.view.View;

/** 改帖页标题栏的返回：和返回键一样，有内容时先问 */
class BackClickListener implements View.OnClickListener {
    final LbbsPostEditActivity activity;

    BackClickListener(LbbsPostEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
