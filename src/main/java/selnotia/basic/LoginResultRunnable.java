/*
 * Shows the login result, then clears loggingIn and hides the loading view so the user can try
 * again.
 */
package selnotia.basic;

import android.view.View;

// 显示登录结果
class LoginResultRunnable implements Runnable {
	final UserLoginActivity activity;

	LoginResultRunnable(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.onLoginResult();
		activity.loggingIn = false;
		activity.loadingLayout.setVisibility(View.GONE);
	}
}
