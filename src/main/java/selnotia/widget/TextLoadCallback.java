/*
 * Audio-download callback for AudioPlayText.
 */
package selnotia.widget;

import java.io.File;

import selnotia.audio.AudioCallback;

/** 语音下载完后播放；控件已换成别的语音时不播 */
class TextLoadCallback implements AudioCallback {
    final AudioPlayText owner;
    final String audioId;

    TextLoadCallback(AudioPlayText layout) {
        this.owner = layout;
        // Records the id at construction, so a later change of audio can be detected.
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
