/*
 * Shows a short toast saying the share was cancelled, using the share listener's that field as its
 * Context.
 */
package selnotia.basic;

import android.widget.Toast;

// 取消分享的提示
class ShareCancelRunnable implements Runnable {
	final ShareListener listener;

	ShareCancelRunnable(ShareListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		Toast.makeText(listener.that, "已取消分享", Toast.LENGTH_SHORT).show();
	}
}
