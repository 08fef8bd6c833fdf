package selnotia.imgtop;

class DismissAudioDialogRunnable implements Runnable {
    final ClearAudioCacheTask task;

    DismissAudioDialogRunnable(ClearAudioCacheTask task)
    {
        this.task = task;
    }
    @Override
    public void run() {
        task.listener.dialog.show();
    }
}
