/*
 * Change-password button shared by the find-password and profile pages. Each constructor sets one
 * page and leaves the other null.
 */
package selnotia.basic;

import android.view.View;

// 改密按钮：找回密码页提交新密码，个人信息页提交密码修改
class ModPwdClickListener implements View.OnClickListener {
	final UserFindPwdActivity findPwdActivity;
	final UserInfoActivity userInfoActivity;

	ModPwdClickListener(UserFindPwdActivity activity) {
		findPwdActivity = activity;
		userInfoActivity = null;
	}

	ModPwdClickListener(UserInfoActivity activity) {
		findPwdActivity = null;
		userInfoActivity = activity;
	}

	@Override
	public void onClick(View v) {
		// A null find-password page means this listener was built for the profile page, which
		// submits its own password form.
		if (findPwdActivity != null) {
			findPwdActivity.submit();
		} else {
			userInfoActivity.submitPassword();
		}
	}
}
