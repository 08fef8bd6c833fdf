/*
 * Reports each tap and then either dials the shop or refuses with a toast, depending on
 * checkFreeCallTimes.
 */
package selnotia.basic;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

// 呼叫商家：记下这次呼叫；试用版只能免费呼叫 free_call_times 次
class TakePhoneClickListener implements View.OnClickListener {
	final ShopServiceActivity activity;

	TakePhoneClickListener(ShopServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The report thread starts before the free-call check, so a tap is reported even when the
		// call is refused.
		activity.new ReportThread().start();

		if (activity.checkFreeCallTimes()) {
			// ACTION_CALL dials straight away instead of opening the dialer, which requires the
			// CALL_PHONE permission.
			activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + activity.shopPhone)));
		} else {
			Toast.makeText(activity, "对不起！本版本只免费提供3次呼叫商家的服务。", Toast.LENGTH_LONG).show();
		}
	}
}
