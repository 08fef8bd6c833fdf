/*
 * Click handler that requests the CircleInfoPopWin's flag info again.
 */
package selnotia.widget;

import android.view.View;

/** 取不到云通讯录资料时“刷新”：重新请求 */
class RefreshClickListener implements View.OnClickListener {
    final CircleInfoPopWin owner;

    RefreshClickListener(CircleInfoPopWin owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Reset first, so requestFlagInfo, which runs right after, does not see a request as
        // already made.
        owner.flagRequested = false;
        owner.requestFlagInfo();
    }
}
