/*
 * Forwards every click to the owning AudioPlayText's onPlayClicked.
 */
package selnotia.widget;

import android.view.View;

/** 点语音：播放中就停，否则开始 */
class TextClickListener implements View.OnClickListener {
    final AudioPlayText owner;

    TextClickListener(AudioPlayText layout) {
        this.owner = layout;
    }

    @Override
    public void onClick(View v) {
        owner.onPlayClicked();
    }
}
