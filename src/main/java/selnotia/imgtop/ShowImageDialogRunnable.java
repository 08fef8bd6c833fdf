package selnotia.imgtop;

class ShowImageDialogRunnable implements Runnable {
    final ClearImageCacheTask task;

    ShowImageDialogRunnable(ClearImageCacheTask task)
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
