/*
 * From an order's detail page, opens the order list page with the boolean extra user_start set to
 * true.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;

// 订单详情页的“我的订单”
class MoreOrderClickListener implements View.OnClickListener {
	final MyOrderInfoActivity activity;

	MoreOrderClickListener(MyOrderInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, MyOrderActivity.class).putExtra("user_start", true));
	}
}
