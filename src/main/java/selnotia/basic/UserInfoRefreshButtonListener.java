/*
 * Calls loadUserInfo on each click, the same action as UserInfoTitleRefreshListener.
 */
package selnotia.basic;

import android.view.View;

// 标题栏右侧的刷新：重新显示保存的资料
class UserInfoRefreshButtonListener implements View.OnClickListener {
	final UserInfoActivity activity;

	UserInfoRefreshButtonListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadUserInfo();
	}
}
