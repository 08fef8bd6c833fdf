/*
 * Shows a short toast saying the share succeeded, using the share listener's that field as its
 * Context.
 */
package selnotia.basic;

import android.widget.Toast;

// 分享成功的提示
class ShareSuccessRunnable implements Runnable {
	final ShareListener listener;

	ShareSuccessRunnable(ShareListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		Toast.makeText(listener.that, "分享成功", Toast.LENGTH_SHORT).show();
	}
}
