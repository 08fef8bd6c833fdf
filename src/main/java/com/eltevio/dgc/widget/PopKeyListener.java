/*
 * Back-key handler for the recording popup. Releasing back while recording asks whether to keep
 * the recording.
 */
package com.eltevio.dgc.widget;

import android.view.KeyEvent;
import android.view.View;

/** 录音时按返回键：停下录音，问要不要这段 */
class PopKeyListener implements View.OnKeyListener {

    final AudioRecordLayout layout;

    PopKeyListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-up of back counts, and only while the popup is showing; the key-down and
        // all other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && layout.popWindow.isShowing()) {
            layout.showUnsendAudioMsg(true);
            // Consumes the event so back does nothing else.
            return true;
        }
        return false;
    }
}
