/*
 * Send-code button for password recovery. A PhoneRegister bound to the phone field and the send
 * button handles each click through submit.
 */
package selnotia.basic;

import android.view.View;

import com.eltevio.dgc.actions.PhoneRegister;
import com.eltevio.dgc.view.impl.ButtonFieldView;

// 找回密码的“发送验证短信”：号码已注册时，确认后发短信验证码到该号码，按钮倒数 60 秒后可重发
class SendCodeClickListener implements View.OnClickListener {
	final UserFindPwdActivity activity;
	final PhoneRegister phoneRegister;

	SendCodeClickListener(UserFindPwdActivity activity) {
		this.activity = activity;
		// Created once in the constructor, so every click reuses the same PhoneRegister with the
		// same phone field and button.
		phoneRegister = new PhoneRegister(activity, new ButtonFieldView(activity.phoneEdit, activity.sendMsgButton));
	}

	@Override
	public void onClick(View v) {
		phoneRegister.submit();
	}
}
