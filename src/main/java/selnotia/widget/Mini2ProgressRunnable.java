/*
 * Runnable that writes the remaining seconds of an AudioPlayMiniLayout2's clip into its time view.
 */
package selnotia.widget;

/** 播放中显示剩余的秒数 */
class Mini2ProgressRunnable implements Runnable {
    final AudioPlayMiniLayout2 owner;

    Mini2ProgressRunnable(AudioPlayMiniLayout2 layout) {
        this.owner = layout;
    }

    @Override
    public void run() {
        // Does nothing once the layout is no longer playing.
        if (owner.playing) {
            // Remaining milliseconds, clamped at zero. For example, length 5000 and elapsed 3200
            // leave 1800, which shows as ceil(1.8) = 2 followed by a double quote.
            long left = Math.max(0, owner.getAudioLen() - owner.elapsed);
            owner.timeView.setText((int) Math.ceil(left / 1000.0) + "\"");
        }
    }
}
