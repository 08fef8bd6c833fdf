package selnotia.basic;

import android.view.View;

// 商铺帐号一栏：转到帐号输入
class ShopInfoClickListener2 implements View.OnClickListener {
	final UserBindShopActivity activity;

	ShopInfoClickListener2(UserBindShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.userText.requestFocus();
	}
}
