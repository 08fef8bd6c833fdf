/*
 * Cancel button in the recording popup. It stops the recorder, closes the popup and deletes the
 * recorded file.
 */
package com.eltevio.dgc.widget;

import android.view.View;

import java.io.File;

/** 录音小窗里的“取消”：停下录音，丢掉这段 */
class CancelBtnListener implements View.OnClickListener {

    final AudioRecordLayout layout;

    CancelBtnListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.recorder.stopRecording();
        layout.dismissAudioPopWin();
        // The path comes from the recorder, so the file removed is the one just recorded.
        new File(layout.recorder.outputPath).delete();
    }
}
