/*
 * Finishes the whole user info activity, not just the dialog, whatever button index is passed in.
 */
package selnotia.basic;

import android.content.DialogInterface;

// 未登录提示框的“取消”：没有可修改的资料，关闭页面
class UserInfoDialogCancelListener implements DialogInterface.OnClickListener {
	final UserInfoActivity activity;

	UserInfoDialogCancelListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
