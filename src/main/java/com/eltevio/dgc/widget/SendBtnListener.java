/*
 * "Send" in the recording popup; it ends the recording and sends it.
 */
package com.eltevio.dgc.widget;

import android.view.View;

/** 录音小窗里的“发送”：停下录音并发送 */
class SendBtnListener implements View.OnClickListener {

    final AudioRecordLayout layout;

    SendBtnListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.recorder.stopRecording();
        // The end time is recorded before sendAudio runs, right after the recorder stops.
        layout.recordEndTime = System.currentTimeMillis();
        layout.dismissAudioPopWin();
        layout.sendAudio();
    }
}
