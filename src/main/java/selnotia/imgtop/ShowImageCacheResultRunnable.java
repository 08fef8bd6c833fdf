package selnotia.imgtop;

import android.widget.Toast;

import selnotia.util.Logger;

class ShowImageCacheResultRunnable implements Runnable {
    final ClearImageCacheTask task;
    final boolean imageCleared;
    final boolean imgWh32Cleared;

    ShowImageCacheResultRunnable(ClearImageCacheTask task, boolean imageCleared, boolean imgWh32Cleared)
    {
        this.task = task;
        this.imageCleared = imageCleared;
        this.imgWh32Cleared = imgWh32Cleared;
    }
    @Override
    public void run() {
        Logger.debug(task.listener.activity.logTag, "clear image cache:"+imageCleared+" and clean imgWH32:"+imgWh32Cleared);
        if(false==imageCleared && false==imgWh32Cleared){
            Toast.makeText(task.listener.activity, "清除缓存失败！", Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(task.listener.activity, "清除缓存成功！", Toast.LENGTH_SHORT).show();
        }
        task.listener.dialog.close();
    }
}
