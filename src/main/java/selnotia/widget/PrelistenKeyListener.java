/*
 * Key listener on the pre-listen dialog.
 */
package selnotia.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** 预听框按返回键关闭时停止播放 */
class PrelistenKeyListener implements DialogInterface.OnKeyListener {
    final AudioPlayPopWin popWin;

    PrelistenKeyListener(AudioPlayPopWin popWin) {
        this.popWin = popWin;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Does not check the key action, so stop runs for both the press and the release of Back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popWin.playLayout.stop();
        }
        // Returning false leaves the key to the dialog's default handling, so Back still closes
        // it.
        return false;
    }
}
