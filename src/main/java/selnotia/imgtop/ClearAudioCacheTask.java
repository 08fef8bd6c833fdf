package selnotia.imgtop;

import selnotia.util.AppStorage;

class ClearAudioCacheTask implements Runnable {
    final ClearAudioCacheClickListener listener;

    ClearAudioCacheTask(ClearAudioCacheClickListener listener)
    {
        this.listener = listener;
    }
    @Override
    public void run() 
    {
        listener.activity.handler.postDelayed(new ShowAudioDialogRunnable(this), 10);
        boolean clearCacheFlag = AppStorage.create(listener.activity).clearAudioDirs();
        listener.activity.handler.postDelayed(new ClearCacheToast(this, clearCacheFlag), 10);
    }
}
