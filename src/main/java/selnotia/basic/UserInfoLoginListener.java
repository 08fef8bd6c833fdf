/*
 * Opens the login page with startActivityForResult and request code 0, so the user info page gets
 * onActivityResult when login ends.
 */
package selnotia.basic;

import android.content.DialogInterface;
import android.content.Intent;

// 未登录提示框的“登录”：登录回来后（请求 0）重新显示资料
class UserInfoLoginListener implements DialogInterface.OnClickListener {
	final UserInfoActivity activity;

	UserInfoLoginListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivityForResult(new Intent(activity, UserLoginActivity.class), 0);
	}
}
