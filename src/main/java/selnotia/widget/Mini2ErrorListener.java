/*
 * Error listener for an AudioPlayMiniLayout2 player.
 */
package selnotia.widget;

import android.media.MediaPlayer;

/** 播放出错：停止、通知，并复原时长显示 */
class Mini2ErrorListener implements MediaPlayer.OnErrorListener {
    final AudioPlayMiniLayout2 owner;

    Mini2ErrorListener(AudioPlayMiniLayout2 layout) {
        this.owner = layout;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Passes false together with a message that carries the player's what and extra codes.
        owner.stopPlayback(false, "play error " + what + "," + extra);
        owner.setAudio(owner.getAudioId(), owner.getAudioLen());
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
