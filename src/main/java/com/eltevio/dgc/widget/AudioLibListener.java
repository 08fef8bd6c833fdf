/*
 * Click handler for the recording popup's voice library button; it only repeats the cancel action.
 */
package com.eltevio.dgc.widget;

import android.view.View;

/** 录音小窗里的“语音库”：应用里没有语音库可去（按钮是隐藏的），按下时同“取消” */
class AudioLibListener implements View.OnClickListener {

    final AudioRecordLayout layout;

    AudioLibListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // A fresh CancelBtnListener is built on each click, so both buttons share the same stop,
        // dismiss and delete steps.
        new CancelBtnListener(layout).onClick(v);
    }
}
