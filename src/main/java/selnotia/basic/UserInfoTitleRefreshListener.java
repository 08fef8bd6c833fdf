/*
 * Calls loadUserInfo on each click, the same action as UserInfoRefreshButtonListener.
 */
package selnotia.basic;

import android.view.View;

// 标题栏的刷新：重新显示保存的资料
class UserInfoTitleRefreshListener implements View.OnClickListener {
	final UserInfoActivity activity;

	UserInfoTitleRefreshListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadUserInfo();
	}
}
