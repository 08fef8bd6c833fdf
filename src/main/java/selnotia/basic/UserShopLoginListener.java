/*
 * Opens the login page with a plain startActivity, so no result code comes back to this page.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;

// 未登录时的“登录”：登录回来后 onResume 重新请求
class UserShopLoginListener implements View.OnClickListener {
	final UserShopActivity activity;

	UserShopLoginListener(UserShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, UserLoginActivity.class));
	}
}
