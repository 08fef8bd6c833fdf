/*
 * Back-key listener for the recording popup.
 */
package selnotia.widget;

import android.view.KeyEvent;
import android.view.View;

/** 录音时按返回键：停下录音，问要不要这段 */
class PopupKeyListener implements View.OnKeyListener {

    final AudioRecordLayout layout;

    PopupKeyListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on the release of Back during a recording. The press, and every other key,
        // return false and are handled normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && layout.recording) {
            // Cleared so that the finger's later ACTION_UP in SendTouchListener neither sends nor
            // prompts a second time.
            layout.touchHeld = false;
            layout.showUnsentDialog(true);
            return true;
        }
        return false;
    }
}
