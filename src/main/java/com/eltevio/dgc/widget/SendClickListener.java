/*
 * "Send" in the discard-recording dialog; it sends the already recorded audio.
 */
package com.eltevio.dgc.widget;

import android.content.DialogInterface;

/** “确定放弃该录音？”里的“发送”：发送录好的这段 */
class SendClickListener implements DialogInterface.OnClickListener {

    final AudioRecordLayout layout;

    SendClickListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        layout.sendAudio();
    }
}
