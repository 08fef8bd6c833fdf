/*
 * Audio-download callback for AudioPlayMiniLayout that plays the file only if the layout still
 * holds the same audio id.
 */
package selnotia.widget;

import java.io.File;

import selnotia.audio.AudioCallback;

/** 语音下载完后播放；控件已换成别的语音（列表复用）时不播 */
class MiniLoadCallback implements AudioCallback {
    final AudioPlayMiniLayout owner;
    final String audioId;

    MiniLoadCallback(AudioPlayMiniLayout layout) {
        this.owner = layout;
        // Records the id at construction, so a later change of audio on a reused view can be
        // detected.
        this.audioId = layout.getAudioId();
    }

    @Override
    public void onAudioLoaded(String path) {
        if (audioId != null && audioId.equals(owner.getAudioId())) {
            // A null path, or a path whose file does not exist, reaches prepareAndPlay as null.
            owner.prepareAndPlay(path != null && new File(path).exists() ? path : null);
        }
    }
}
