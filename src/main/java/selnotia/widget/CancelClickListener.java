/*
 * One listener class for two owners: the dialog callback cancels whatever dialog it is given, and
 * the view callback dismisses the CircleInfoPopWin dialog. Each constructor sets one owner and
 * leaves the other null.
 */
package selnotia.widget;

import android.content.DialogInterface;
import android.view.View;

/**
 * “取消”：录音的“确定放弃该录音？”里关掉提问，录音留在录音目录里不发；
 * 云通讯录传送门里关掉传送门。
 */
class CancelClickListener implements DialogInterface.OnClickListener, View.OnClickListener {

    final AudioRecordLayout layout;
    final CircleInfoPopWin popWin;

    CancelClickListener(AudioRecordLayout layout) {
        this.layout = layout;
        this.popWin = null;
    }

    CancelClickListener(CircleInfoPopWin popWin) {
        this.layout = null;
        this.popWin = popWin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    public void onClick(View v) {
        // Needs the CircleInfoPopWin constructor; with the other constructor popWin is null here.
        popWin.dialog.dismiss();
    }
}
