/*
 * Send handler in the recording popup. It stops the recorder, records the end time, cancels the
 * recording and uploads the clip.
 */
package selnotia.widget;

import android.view.View;

/** 录音小窗里的“发送”：停下录音并上传 */
class PopupSendClickListener implements View.OnClickListener {

    final AudioRecordLayout layout;

    PopupSendClickListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (!layout.recording) {
            return;
        }
        // Cleared so that the held button's later release is ignored by SendTouchListener.
        layout.touchHeld = false;
        layout.recorder.stopRecording();
        // Same order as a release inside the button in SendTouchListener: stop, then timestamp,
        // then cancelRecording, then sendAudio.
        layout.endTime = System.currentTimeMillis();
        layout.cancelRecording();
        layout.sendAudio();
    }
}
