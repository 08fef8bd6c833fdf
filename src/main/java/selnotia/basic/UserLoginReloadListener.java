/*
 * Retries the login through autoLogin only when validateInput passes.
 */
package selnotia.basic;

import android.view.View;

// 登录失败后的“重试”
class UserLoginReloadListener implements View.OnClickListener {
	final UserLoginActivity activity;

	UserLoginReloadListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.validateInput()) {
			activity.autoLogin();
		}
	}
}
