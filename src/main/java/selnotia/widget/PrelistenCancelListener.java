/*
 * Click handler that stops the pre-listen popup's player.
 */
package selnotia.widget;

import android.view.View;

/** 预听框的“取消”：停止播放 */
class PrelistenCancelListener implements View.OnClickListener {
    final AudioPlayPopWin popWin;

    PrelistenCancelListener(AudioPlayPopWin popWin) {
        this.popWin = popWin;
    }

    @Override
    public void onClick(View v) {
        popWin.playLayout.stop();
    }
}
