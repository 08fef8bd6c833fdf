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
        listener.activity.handler.postDelayed(new DismissImageDialogRunnable(this), 10);
        boolean r1 = AppStorage.create(listener.activity).clearImageDirs();
        boolean r2 = AppStorage.create(listener.activity).clearImageCache();
        listener.activity.handler.postDelayed(new ShowImageCacheResultRunnable(this, r1, r2), 10);
    }
}
