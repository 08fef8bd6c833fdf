/*
 * Completion listener for an AudioPlayMiniLayout2 player.
 */
package selnotia.widget;

import android.media.MediaPlayer;

/** 播放完：停止、通知，并复原时长显示 */
class Mini2CompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayMiniLayout2 owner;

    Mini2CompletionListener(AudioPlayMiniLayout2 layout) {
        this.owner = layout;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Passes true here, against false in the error listener, to mark a normal finish.
        owner.stopPlayback(true, "play completed");
        // Runs after stopPlayback and sets the layout's own id and length on it again.
        owner.setAudio(owner.getAudioId(), owner.getAudioLen());
    }
}
