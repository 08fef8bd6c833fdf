/*
 * Runnable posted by ShareResultListener to the activity's handler; it shows the share-succeeded
 * toast using the application context.
 */
package selnotia.lbbs;

import android.widget.Toast;

class ShareSuccessTask implements Runnable {
    final ShareResultListener listener;

    ShareSuccessTask(ShareResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.activity.getApplicationContext(),"分享成功", Toast.LENGTH_SHORT).show();
    }
}
