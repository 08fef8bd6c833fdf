/*
 * Resubmits according to modType: 1 resends the user info, 2 resends the password, and any other
 * value does nothing.
 */
package selnotia.basic;

import android.view.View;

// 修改失败后的“重试”：再提交上次的修改
class UserInfoReloadListener implements View.OnClickListener {
	final UserInfoActivity activity;

	UserInfoReloadListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.modType == 1) {
			activity.submitUserInfo();
		} else if (activity.modType == 2) {
			activity.submitPassword();
		}
	}
}
