/*
 * Retry button shown after a failed password change. It resubmits through the same submit call as
 * the first attempt.
 */
package selnotia.basic;

import android.view.View;

// 改密失败后的“重试”
class FindPwdRefreshListener implements View.OnClickListener {
	final UserFindPwdActivity activity;

	FindPwdRefreshListener(UserFindPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submit();
	}
}
