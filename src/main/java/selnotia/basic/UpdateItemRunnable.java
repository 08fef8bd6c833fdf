/*
 * Makes the service menu adapter redraw its rows; this is skipped while the adapter is still null.
 */
package selnotia.basic;

// 商品图下载好了：刷新菜单
class UpdateItemRunnable implements Runnable {
	final ShopServiceActivity activity;

	UpdateItemRunnable(ShopServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.serviceAdapter != null) {
			activity.serviceAdapter.notifyDataSetChanged();
		}
	}
}
