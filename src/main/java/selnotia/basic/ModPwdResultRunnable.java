/*
 * Reports a finished password change to the activity, then clears its submitting flag and hides
 * the loading layout.
 */
package selnotia.basic;

import android.view.View;

//用于显示密码的修改结果
class ModPwdResultRunnable implements Runnable {
	final UserInfoActivity that;

	ModPwdResultRunnable(UserInfoActivity that) {
		this.that = that;
	}

	public void run() {
		that.onModifyPwdResult();
		that.submitting = false;
		that.loadingLayout.setVisibility(View.GONE);
	}
}
