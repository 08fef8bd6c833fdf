/*
 * Forwards every click to the owning AudioPlayMiniLayout2's onPlayClicked and ignores which view
 * was clicked.
 */
package selnotia.widget;

import android.view.View;

/** 点语音：播放中就停，否则开始 */
class Mini2ClickListener implements View.OnClickListener {
    final AudioPlayMiniLayout2 owner;

    Mini2ClickListener(AudioPlayMiniLayout2 layout) {
        this.owner = layout;
    }

    @Override
    public void onClick(View v) {
        owner.onPlayClicked();
    }
}
