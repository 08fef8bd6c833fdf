/*
 * Starts the microphone wave animation in the recording popup.
 */
package com.eltevio.dgc.widget;

import android.graphics.drawable.AnimationDrawable;

import selnotia.imgtop.R;

/** 录音小窗里的话筒波纹动画 */
class WaveRunnable implements Runnable {

    final AudioRecordLayout layout;

    WaveRunnable(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        // The background is set first, so getBackground returns the animation; the resource must
        // be an AnimationDrawable for the cast to work.
        layout.waveImage.setBackgroundResource(R.anim.record_mic_wave);
        ((AnimationDrawable) layout.waveImage.getBackground()).start();
    }
}
