/*
 * Hands the click to a new PopupCancelClickListener for the same layout, so this button and cancel
 * take one code path.
 */
package selnotia.widget;

import android.view.View;

/**
 * 录音小窗里的“语音库”：应用里没有语音库可去（布局里这个按钮是隐藏的），
 * 按下时同“取消”，停下并丢掉这段录音。
 */
class AudioLibClickListener implements View.OnClickListener {

    final AudioRecordLayout layout;

    AudioLibClickListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        new PopupCancelClickListener(layout).onClick(v);
    }
}
