/*
 * Shows an order result. It handles the result and clears isOrdering, then opens the result dialog
 * only if the activity is not finishing.
 */
package selnotia.basic;

// 下单的结果：失败时订单框留着，可以改了再下单或取消
class CallbackRunnable implements Runnable {
	final ShopServiceActivity activity;

	CallbackRunnable(ShopServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handleOrderResult();
		activity.isOrdering = false;
		if (!activity.isFinishing()) {
			activity.setDialogShowing(activity.orderResultDialog, true);
		}
	}
}
