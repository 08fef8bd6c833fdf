/*
 * Dismisses the owner's dialog on any back-key event, down or up, and returns false so the event
 * is still passed on.
 */
package selnotia.widget;

import android.view.KeyEvent;
import android.view.View;

/** 返回键关掉云通讯录传送门 */
class BackKeyListener implements View.OnKeyListener {
    final CircleInfoPopWin owner;

    BackKeyListener(CircleInfoPopWin owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            owner.dialog.dismiss();
        }
        return false;
    }
}
