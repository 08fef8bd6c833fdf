/*
 * Submit button for profile edits. It passes the click to submitUserInfo.
 */
package selnotia.basic;

import android.view.View;

// 提交个人资料的修改
class ModInfoClickListener implements View.OnClickListener {
	final UserInfoActivity activity;

	ModInfoClickListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitUserInfo();
	}
}
