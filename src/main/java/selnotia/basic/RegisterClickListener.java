/*
 * Opens RegisterActivity and finishes the login page, so pressing back from registration does not
 * return to the login screen.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.RegisterActivity;

// 登录页的“注册”：先验证手机号码（RegisterActivity），再填写注册信息；注册后即已登录，不再回到登录页
class RegisterClickListener implements View.OnClickListener {
	final UserLoginActivity activity;

	RegisterClickListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, RegisterActivity.class));
		activity.finish();
	}
}
