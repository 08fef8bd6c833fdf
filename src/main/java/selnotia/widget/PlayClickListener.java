/*
 * Forwards every click to the owning AudioPlayMiniLayout's onPlayClicked and ignores which view
 * was clicked.
 */
package selnotia.widget;

import android.view.View;

/** 点播放按钮：播放中就停，否则开始 */
class PlayClickListener implements View.OnClickListener {
    final AudioPlayMiniLayout owner;

    PlayClickListener(AudioPlayMiniLayout layout) {
        this.owner = layout;
    }

    @Override
    public void onClick(View v) {
        owner.onPlayClicked();
    }
}
