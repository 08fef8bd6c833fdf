/*
 * Register link in the assistant's login box. It opens RegisterActivity and, unlike the login
 * page's version, leaves this page open.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.RegisterActivity;

// 小秘书登录框的“注册”：先验证手机号码，再填写注册信息
class RegistClickListener implements View.OnClickListener {
	final UdpImActivity activity;

	RegistClickListener(UdpImActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, RegisterActivity.class));
	}
}
