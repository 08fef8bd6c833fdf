/*
 * Opens the shop home page from the order detail page, passing the shop id and name as extras.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;

// 订单详情页的商家名：打开商家主页
class ShopNameClickListener implements View.OnClickListener {
	final MyOrderInfoActivity activity;

	ShopNameClickListener(MyOrderInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// With a null shop id the click does nothing rather than open a home page with no shop.
		if (activity.shopId != null) {
			Intent intent = new Intent(activity, ShopInfoActivity.class);
			intent.putExtra("shop_id", activity.shopId);
			intent.putExtra("shop_name", activity.shopName);
			activity.startActivity(intent);
		}
	}
}
