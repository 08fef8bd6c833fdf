/*
 * Completion listener for an AudioPlayText player.
 */
package selnotia.widget;

import android.media.MediaPlayer;

/** 播放完：停止、通知，并复原时长显示 */
class TextCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayText owner;

    TextCompletionListener(AudioPlayText layout) {
        this.owner = layout;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.stopPlayback(true, "play completed");
        // Runs after stopPlayback and sets the same id and length on the view again.
        owner.setAudio(owner.getAudioId(), owner.getAudioLen());
    }
}
