/*
 * Touch listener that closes and clears the more-menu on any touch while it is showing.
 */
package selnotia.lbbs;

import android.view.MotionEvent;
import android.view.View;

class PopMenuTouchDismissListener implements View.OnTouchListener {
    final LbbsPostViewActivity activity;

    PopMenuTouchDismissListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(activity.moreMenu != null && activity.moreMenu.isShowing()) {
            activity.moreMenu.dismiss();
            activity.moreMenu = null;
        }

        // Returning false leaves the touch unconsumed, so the touched view still handles it
        // normally.
        return false;
    }
}
