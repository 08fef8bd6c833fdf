/*
 * Resets the login page by hiding the loading and result views and clearing the password. While
 * loggingIn is true the click does nothing, leaving a running login alone.
 */
package selnotia.basic;

import android.view.View;

// 标题栏的刷新：不在登录中时清掉结果和密码，重新填写
class UserLoginTitleRefreshListener implements View.OnClickListener {
	final UserLoginActivity activity;

	UserLoginTitleRefreshListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.loggingIn) {
			activity.loadingLayout.setVisibility(View.GONE);
			activity.loadResultView.setVisibility(View.GONE);
			activity.pwdView.setText("");
		}
	}
}
