/*
 * Opens the registration page and finishes the user info page in the same click, so pressing back
 * from registration does not return here.
 */
package selnotia.basic;

import android.content.DialogInterface;
import android.content.Intent;

import com.eltevio.dgc.activity.RegisterActivity;

// 未登录提示框的“注册”
class UserInfoRegisterListener implements DialogInterface.OnClickListener {
	final UserInfoActivity activity;

	UserInfoRegisterListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, RegisterActivity.class));
		activity.finish();
	}
}
