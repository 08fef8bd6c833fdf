package selnotia.basic;

import android.view.View;

// 登录按钮：输入正确时登录
class LoginClickListener implements View.OnClickListener {
	final UserLoginActivity activity;

	LoginClickListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.validateInput()) {
			activity.autoLogin();
		}
	}
}
