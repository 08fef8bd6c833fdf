/*
 * Runnable that shows a success or failure toast on the owner task's listener activity, then
 * closes that listener's dialog.
 */
package selnotia.imgtop;

import android.widget.Toast;

class ClearCacheToast implements Runnable{
    final ClearAudioCacheTask owner;
    final boolean success;
    ClearCacheToast(ClearAudioCacheTask owner,boolean success){
        this.owner = owner;
        this.success = success;
    }

    public void run(){
        if(success){
            Toast.makeText(owner.listener.activity, "清除缓存成功！", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(owner.listener.activity, "清除缓存失败！", Toast.LENGTH_SHORT).show();
        }//if
        // The dialog closes in both outcomes, not just on success.
        owner.listener.dialog.close();
    }
}
