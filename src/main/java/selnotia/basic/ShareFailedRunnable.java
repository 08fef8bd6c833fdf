/*
 * Shows a short toast saying the share failed, using the share listener's that field as its
 * Context.
 */
package selnotia.basic;

import android.widget.Toast;

// 分享失败的提示
class ShareFailedRunnable implements Runnable {
	final ShareListener listener;

	ShareFailedRunnable(ShareListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		Toast.makeText(listener.that, "分享失败", Toast.LENGTH_SHORT).show();
	}
}
