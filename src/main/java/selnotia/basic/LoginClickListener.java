/*
 * One login-button handler for three pages. The constructor that was used sets exactly one field,
 * and onClick checks them in order.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;

// 登录按钮：登录页输入正确时登录；小秘书的登录框同样；我的订单页未登录时打开登录页
class LoginClickListener implements View.OnClickListener {
	UserLoginActivity activity = null;
	UdpImActivity udpIm = null;
	MyOrderActivity orderList = null;

	LoginClickListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	LoginClickListener(UdpImActivity activity) {
		this.udpIm = activity;
	}

	LoginClickListener(MyOrderActivity activity) {
		this.orderList = activity;
	}

	@Override
	public void onClick(View v) {
		// On the order list, the click only opens the login page.
		if (orderList != null) {
			orderList.startActivity(new Intent(orderList, UserLoginActivity.class));
		} else if (udpIm != null) {
			udpIm.validateInput();
		} else if (activity.validateInput()) {
			activity.autoLogin();
		}
	}
}
