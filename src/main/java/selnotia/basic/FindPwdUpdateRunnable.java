/*
 * Handles the password-change result, then clears submitting and hides the loading view so the
 * page accepts another submit.
 */
package selnotia.basic;

import android.view.View;

// 显示找回密码（改密）的结果
class FindPwdUpdateRunnable implements Runnable {
	final UserFindPwdActivity activity;

	FindPwdUpdateRunnable(UserFindPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handleResult();
		activity.submitting = false;
		activity.loadingLayout.setVisibility(View.GONE);
	}
}
