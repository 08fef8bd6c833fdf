/*
 * Handles both cancel buttons on the user info page. The info cancel reloads the stored info, and
 * the other button empties the three password fields.
 */
package selnotia.basic;

import android.view.View;

// 两个“取消”：资料恢复成保存的，密码框清空
class UserInfoCancelListener implements View.OnClickListener {
	final UserInfoActivity activity;

	UserInfoCancelListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Any view other than cancelInfoButton is treated as the password cancel button.
		if (v == activity.cancelInfoButton) {
			activity.loadUserInfo();
		} else {
			activity.oldPwdEdit.setText("");
			activity.newPwdEdit.setText("");
			activity.confirmPwdEdit.setText("");
		}
	}
}
