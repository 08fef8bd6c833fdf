/*
 * Notifying the adapter makes the service list redraw its rows, so the counts edited in the item
 * dialog appear.
 */
package selnotia.basic;

import android.content.DialogInterface;

// 商品框的“确定”：菜单显示选好的数量
class ServiceDialogOkListener implements DialogInterface.OnClickListener {
	final ShopServiceActivity activity;

	ServiceDialogOkListener(ShopServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.serviceAdapter.notifyDataSetChanged();
	}
}
