package selnotia.basic;

// 商家 logo 下载好了：刷新列表
class ShopLogoUpdateRunnable implements Runnable {
	final UserShopActivity activity;

	ShopLogoUpdateRunnable(UserShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.adapter != null) {
			activity.adapter.notifyDataSetChanged();
		}
	}
}
