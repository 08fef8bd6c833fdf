/*
 * Cancel handler in the recording popup. It stops the recorder, cancels the recording and deletes
 * the recorded file.
 */
package selnotia.widget;

import android.view.View;

import java.io.File;

/** 录音小窗里的“取消”：停下录音，丢掉这段 */
class PopupCancelClickListener implements View.OnClickListener {

    final AudioRecordLayout layout;

    PopupCancelClickListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // Ignored when no recording is under way.
        if (!layout.recording) {
            return;
        }
        // Cleared so that the held button's later ACTION_UP is ignored by SendTouchListener.
        layout.touchHeld = false;
        layout.recorder.stopRecording();
        layout.cancelRecording();
        // Deletes the file only after stopRecording has been called on the recorder.
        new File(layout.recorder.outputPath).delete();
    }
}
