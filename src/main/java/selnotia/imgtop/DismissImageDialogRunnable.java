package selnotia.imgtop;

class DismissImageDialogRunnable implements Runnable {
    final ClearImageCacheTask task;

    DismissImageDialogRunnable(ClearImageCacheTask task)
    {
        this.task = task;
    }
    @Override
    public void run() {
        task.listener.dialog.show();
    }
}
