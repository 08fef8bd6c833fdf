/*
 * Opens the shop home page from either the service menu page or the chat page, copying the shop
 * id, name and image id into the intent.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;

// 服务菜单页、对话页头部的商家：打开商家主页
class ShopInfoViewClickListener implements View.OnClickListener {
	ShopServiceActivity serviceActivity = null;
	HttpImActivity imActivity = null;

	ShopInfoViewClickListener(ShopServiceActivity activity) {
		this.serviceActivity = activity;
	}

	ShopInfoViewClickListener(HttpImActivity activity) {
		this.imActivity = activity;
	}

	@Override
	public void onClick(View v) {
		// Each constructor sets one field and leaves the other null, so the service page is used
		// when it is present and the chat page otherwise.
		SelnotiaBaseActivity activity = serviceActivity != null ? serviceActivity : imActivity;
		Intent intent = new Intent(activity, ShopInfoActivity.class);
		intent.putExtra("shop_id", serviceActivity != null ? serviceActivity.shopId : imActivity.shopId);
		intent.putExtra("shop_name", serviceActivity != null ? serviceActivity.shopName : imActivity.shopName);
		intent.putExtra("img_id", serviceActivity != null ? serviceActivity.imgId : imActivity.imgId);
		activity.startActivity(intent);
	}
}
