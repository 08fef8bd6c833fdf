/*
 * Touch listener for a hold-to-talk button that drives AudioRecordLayout through shared flags.
 * touchHeld marks a live press, cancelled marks the finger being outside the button, and recording
 * mirrors whether the popup appeared.
 */
package selnotia.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按住说话：按下开始录音；在按钮上松开就停下并上传，移出按钮松开（或被打断）先问要不要这段录音。
 */
class SendTouchListener implements View.OnTouchListener {

    final AudioRecordLayout layout;

    SendTouchListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            layout.touchHeld = true;
            layout.cancelled = false;
            layout.startRecording();
            // Counts as recording only if startRecording brought up the popup; otherwise the
            // release is ignored.
            layout.recording = layout.popWindow.isShowing();
            break;
        case MotionEvent.ACTION_MOVE:
            // Recomputed on every move, so sliding back inside before release clears it. For
            // example, x = -3 counts as outside.
            layout.cancelled = event.getX() < 0 || event.getY() < 0
                    || event.getX() > v.getWidth() || event.getY() > v.getHeight();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // touchHeld is already false when the popup's Send, Cancel or Back handler has taken
            // over; the release is then ignored.
            if (!layout.touchHeld) {
                break;
            }
            layout.touchHeld = false;
            if (!layout.recording) {
                break;
            }
            if (layout.cancelled || event.getAction() == MotionEvent.ACTION_CANCEL) {
                layout.showUnsentDialog(true);
            } else {
                layout.recorder.stopRecording();
                layout.endTime = System.currentTimeMillis();
                layout.cancelRecording();
                layout.sendAudio();
            }
            break;
        default:
            break;
        }
        // Always consumes the event, so the button keeps receiving MOVE and UP.
        return true;
    }
}
