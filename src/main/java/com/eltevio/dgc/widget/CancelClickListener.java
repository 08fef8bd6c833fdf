/*
 * "Cancel" in the discard-recording dialog; it only closes the dialog and leaves the recorded file
 * alone.
 */
package com.eltevio.dgc.widget;

import android.content.DialogInterface;

/** “确定放弃该录音？”里的“取消”：关掉提问，录音留在录音目录里不发 */
class CancelClickListener implements DialogInterface.OnClickListener {

    final AudioRecordLayout layout;

    CancelClickListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing is sent and nothing is deleted.
        dialog.cancel();
    }
}
