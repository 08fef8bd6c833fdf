/*
 * "Discard" in the discard-recording dialog; it deletes the recorded file.
 */
package com.eltevio.dgc.widget;

import android.content.DialogInterface;

import java.io.File;

/** “确定放弃该录音？”里的“放弃”：删掉录好的文件 */
class DiscardClickListener implements DialogInterface.OnClickListener {

    final AudioRecordLayout layout;

    DiscardClickListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This handler only deletes the file and does not dismiss the dialog itself.
        new File(layout.recorder.outputPath).delete();
    }
}
