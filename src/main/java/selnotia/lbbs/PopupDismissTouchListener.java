/*
 * Closes the adapter's current popup menu when a touch lands outside it, and clears the adapter's
 * reference so later taps open a new one.
 */
package selnotia.lbbs;

import android.view.MotionEvent;
import android.view.View;

class PopupDismissTouchListener implements View.OnTouchListener {

    final ReplyListAdapter owner;

    PopupDismissTouchListener(ReplyListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_OUTSIDE only arrives because the popup is made outside-touchable.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            owner.popupWindow.dismiss();
            owner.popupWindow = null;
            // Both branches return false, so the touch is never consumed here.
            return false;
        }
        return false;
    }
}
