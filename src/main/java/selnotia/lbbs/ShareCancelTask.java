/*
 * Runnable posted by ShareResultListener to the activity's handler; it shows the share-cancelled
 * toast using the application context.
 */
package selnotia.lbbs;

import android.widget.Toast;

class ShareCancelTask implements Runnable {
    final ShareResultListener listener;

    ShareCancelTask(ShareResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.activity.getApplicationContext(),"取消分享", Toast.LENGTH_SHORT).show();
    }
}
