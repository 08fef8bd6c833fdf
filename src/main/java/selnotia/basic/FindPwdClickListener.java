/*
 * The login page's forgot-password link. It opens UserFindPwdActivity without finishing the login
 * page.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;

// 登录页的“找回密码”
class FindPwdClickListener implements View.OnClickListener {
	final UserLoginActivity activity;

	FindPwdClickListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, UserFindPwdActivity.class));
	}
}
