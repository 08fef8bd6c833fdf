/*
 * Runnable posted by ShareResultListener to the activity's handler; it shows the share-failed
 * toast using the application context.
 */
package selnotia.lbbs;

import android.widget.Toast;

class ShareFailureTask implements Runnable {
    final ShareResultListener listener;

    ShareFailureTask(ShareResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.activity.getApplicationContext(),"分享失败", Toast.LENGTH_SHORT).show();
    }
}
