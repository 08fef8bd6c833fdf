/*
 * Shows the receiver inputs by making the parent view of the receiver-name field visible.
 */
package selnotia.basic;

import android.view.View;

// 订单框里的收货人：显示收货人、电话、地址的输入框
class ReceiverClickListener implements View.OnClickListener {
	final ShopServiceActivity activity;

	ReceiverClickListener(ShopServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		((View) activity.receiverNameView.getParent()).setVisibility(View.VISIBLE);
	}
}
