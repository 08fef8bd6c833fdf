/*
 * A click anywhere in the account row moves focus to the userText field, so the user can type
 * straight away.
 */
package selnotia.basic;

import android.view.View;

// 商铺帐号一栏：转到帐号输入
class ShopAccountClickListener implements View.OnClickListener {
	final UserBindShopActivity activity;

	ShopAccountClickListener(UserBindShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.userText.requestFocus();
	}
}
