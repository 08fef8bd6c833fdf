/*
 * Runs once the MediaPlayer is prepared: marks the owner as playing, resets its elapsed time,
 * starts the frame animation on the play view, then starts playback and one of the owner's timer
 * threads.
 */
package selnotia.widget;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

import selnotia.imgtop.R;

/** 准备好后开始播放：播放动画，计时线程更新剩余时间 */
class AudioPlayPreparedListener implements MediaPlayer.OnPreparedListener {
    final AudioPlayMiniLayout owner;

    AudioPlayPreparedListener(AudioPlayMiniLayout layout) {
        this.owner = layout;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        owner.playing = true;
        owner.elapsed = 0;
        owner.playView.setBackgroundResource(R.anim.dgc_pindao_audio_playing);
        ((AnimationDrawable) owner.playView.getBackground()).start();
        mp.start();
        // The inner-class creation syntax binds the new TimerThread to this owner.
        owner.new TimerThread().start();
    }
}
