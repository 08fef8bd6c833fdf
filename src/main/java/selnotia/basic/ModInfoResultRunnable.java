/*
 * Reports a finished basic-info change to the activity, then clears its submitting flag and hides
 * the loading layout.
 */
package selnotia.basic;

import android.view.View;

//用于显示基本资料的修改结果
class ModInfoResultRunnable implements Runnable {
	final UserInfoActivity that;

	ModInfoResultRunnable(UserInfoActivity that) {
		this.that = that;
	}

	public void run() {
		that.onModifyInfoResult();
		that.submitting = false;
		that.loadingLayout.setVisibility(View.GONE);
	}
}
