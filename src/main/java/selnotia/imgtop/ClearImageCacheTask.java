package selnotia.imgtop;

import selnotia.util.AppStorage;

class ClearImageCacheTask implements Runnable {

    final ClearImageCacheClickListener listener;
    
    ClearImageCacheTask(ClearImageCacheClickListener listener)
    {
        this.listener = listener;
    }
    @Override
    public void run() 
    {
        listener.activity.handler.postDelayed(new ShowImageDialogRunnable(this), 10);
        boolean imageCleared = AppStorage.create(listener.activity).clearImageDirs();
        boolean imgWh32Cleared = AppStorage.create(listener.activity).clearImageCache();
        listener.activity.handler.postDelayed(new ShowImageCacheResultRunnable(this, imageCleared, imgWh32Cleared), 10);
    }
}
