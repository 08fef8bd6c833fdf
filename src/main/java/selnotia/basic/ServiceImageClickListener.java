/*
 * In the trial version a click stops with a toast. Otherwise the shop's id, name, notice and image
 * id go as extras to HttpImActivity, which opens a private chat with that shop.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;

// 服务菜单页的私信：试用版不开放
class ServiceImageClickListener implements View.OnClickListener {
	final ShopServiceActivity activity;

	ServiceImageClickListener(ShopServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.isTrialVersion()) {
			activity.showToast("试用版不支持和商家私信！", 1);
			return;
		}
		Intent intent = new Intent(activity, HttpImActivity.class);
		intent.putExtra("shop_id", activity.shopId);
		intent.putExtra("shop_name", activity.shopName);
		intent.putExtra("notice", activity.shopNotice);
		intent.putExtra("img_id", activity.imgId);
		activity.startActivity(intent);
	}
}
