/*
 * Bind button handler that passes the click on to the shop-binding page's submitBind.
 */
package selnotia.basic;

import android.view.View;

// “绑定”
class BindClickListener implements View.OnClickListener {
	final UserBindShopActivity activity;

	BindClickListener(UserBindShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitBind();
	}
}
