/*
 * Hides the owner's loading view and then lets handleFlagResult show the outcome; because it
 * changes views, it belongs on the main thread.
 */
package selnotia.widget;

import android.view.View;

/** 云通讯录资料到了：收起加载中，显示资料或失败原因 */
class CircleRefreshRunnable implements Runnable {
    final CircleInfoPopWin owner;

    CircleRefreshRunnable(CircleInfoPopWin owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.loadingView.setVisibility(View.GONE);
        owner.handleFlagResult();
    }
}
