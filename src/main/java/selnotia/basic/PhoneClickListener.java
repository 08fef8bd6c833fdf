/*
 * Starts an ACTION_CALL to tel: plus the shop's phone number from the order detail page. The click
 * is ignored while shopPhone is null.
 */
package selnotia.basic;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

// 订单详情页：呼叫商家
class PhoneClickListener implements View.OnClickListener {
	final MyOrderInfoActivity activity;

	PhoneClickListener(MyOrderInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.shopPhone != null) {
			activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + activity.shopPhone)));
		}
	}
}
