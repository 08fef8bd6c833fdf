package selnotia.imgtop;

class ShowAudioDialogRunnable implements Runnable {
    final ClearAudioCacheTask task;

    ShowAudioDialogRunnable(ClearAudioCacheTask task)
    {
        this.task = task;
    }
    /**
     * Shows the task's dialog on whichever thread this is posted to.
     */
    @Override
    public void run() {
        task.listener.dialog.show();
    }
}
