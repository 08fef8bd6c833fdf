/*
 * Stores the downloaded logo on the chat activity, then shows it at once if the logo view already
 * exists.
 */
package selnotia.basic;

import android.graphics.drawable.Drawable;

// 商家 logo 下载好了：换上
class SetBitmapRunnable implements Runnable {
	final HttpImActivity activity;
	final Drawable logo;

	SetBitmapRunnable(HttpImActivity activity, Drawable logo) {
		this.activity = activity;
		this.logo = logo;
	}

	@Override
	public void run() {
		activity.shopLogo = logo;
		if (activity.shopLogoView != null) {
			activity.shopLogoView.setImageDrawable(logo);
		}
	}
}
