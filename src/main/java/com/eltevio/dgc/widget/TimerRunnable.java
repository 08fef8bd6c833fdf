/*
 * Updates the popup's elapsed-seconds label from recordStartTime.
 */
package com.eltevio.dgc.widget;

import android.text.Html;
import android.widget.TextView;

import selnotia.imgtop.R;

/** 刷新录音小窗里已录的秒数 */
class TimerRunnable implements Runnable {

    final AudioRecordLayout layout;

    TimerRunnable(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        // Rounds up: 1200 ms shows 2 and 0 ms shows 0.
        long seconds = (long) Math.ceil((System.currentTimeMillis() - layout.recordStartTime) / 1000.0);
        ((TextView) layout.popupContentView.findViewById(R.id.now_time))
                .setText(Html.fromHtml("已录<font color=#7bc5f4>" + seconds + "</font>秒.."));
    }
}
