/*
 * Title-bar refresh shared by three pages. The constructor sets one field, and onClick checks the
 * order list, then the shop list, then the bind page.
 */
package selnotia.basic;

import android.view.View;

// 标题栏的刷新：我的订单、附近商家从头再取；绑定商铺页清掉上次的结果
class RefreshListClickListener implements View.OnClickListener {
	MyOrderActivity orderList = null;
	UserBindShopActivity bind = null;
	ShopListActivity shopList = null;

	RefreshListClickListener(MyOrderActivity activity) {
		this.orderList = activity;
	}

	RefreshListClickListener(UserBindShopActivity activity) {
		this.bind = activity;
	}

	RefreshListClickListener(ShopListActivity activity) {
		this.shopList = activity;
	}

	@Override
	public void onClick(View v) {
		// Both lists are reset before loading, so a refresh starts over rather than appending.
		if (orderList != null) {
			orderList.resetOrders();
			orderList.loadOrders();
		} else if (shopList != null) {
			shopList.resetList();
			shopList.loadNextPage();
		} else if (!bind.submitting) {
			bind.loadingLayout.setVisibility(View.GONE);
			bind.resultView.setVisibility(View.GONE);
		}
	}
}
