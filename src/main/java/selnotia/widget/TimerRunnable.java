/*
 * Runnable that calls AudioRecordLayout's updateTimer, so the call can be posted.
 */
package selnotia.widget;

/** 刷新录音小窗里已录的秒数 */
class TimerRunnable implements Runnable {

    final AudioRecordLayout layout;

    TimerRunnable(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.updateTimer();
    }
}
