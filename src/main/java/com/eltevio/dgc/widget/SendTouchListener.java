/*
 * Press-and-hold-to-talk handler for the record button. A press starts recording. Moves track
 * whether the finger has left the button. A release inside the button sends the recording; a
 * release outside it, or a cancelled gesture, asks whether to keep it.
 */
package com.eltevio.dgc.widget;

import android.view.MotionEvent;
import android.view.View;

/** 按住说话：按下开始录音；在按钮上松开就停下并发送，移出按钮松开先问要不要这段录音 */
class SendTouchListener implements View.OnTouchListener {

    final AudioRecordLayout layout;

    SendTouchListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Resets the flag for each new press.
            layout.cancelled = false;
            layout.startRecording();
            break;
        case MotionEvent.ACTION_MOVE:
            // The button's own coordinates are used, so moving back inside clears the flag again.
            layout.cancelled = event.getX() < 0 || event.getY() < 0
                    || event.getX() > v.getWidth() || event.getY() > v.getHeight();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // If the popup is already gone, for example closed by back, the release does nothing.
            if (!layout.popWindow.isShowing()) {
                break;
            }
            // A cancelled gesture is treated like a release outside the button.
            if (layout.cancelled || event.getAction() == MotionEvent.ACTION_CANCEL) {
                layout.showUnsendAudioMsg(true);
            } else {
                new SendBtnListener(layout).onClick(v);
            }
            break;
        default:
            break;
        }
        // Always consumed, so the button keeps receiving the rest of the gesture.
        return true;
    }
}
