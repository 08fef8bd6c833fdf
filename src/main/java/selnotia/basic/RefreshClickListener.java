/*
 * Retry handler shared by four pages. The constructor that was used sets one field, and onClick
 * checks them in order, with the chat page as the last case.
 */
package selnotia.basic;

import android.view.View;

// 加载失败后的“重试”：我的订单、订单详情、和商家的对话、附近商家
class RefreshClickListener implements View.OnClickListener {
	MyOrderActivity orderList = null;
	MyOrderInfoActivity orderInfo = null;
	HttpImActivity im = null;
	ShopListActivity shopList = null;

	RefreshClickListener(MyOrderActivity activity) {
		this.orderList = activity;
	}

	RefreshClickListener(MyOrderInfoActivity activity) {
		this.orderInfo = activity;
	}

	RefreshClickListener(HttpImActivity activity) {
		this.im = activity;
	}

	RefreshClickListener(ShopListActivity activity) {
		this.shopList = activity;
	}

	@Override
	public void onClick(View v) {
		if (orderList != null) {
			orderList.loadOrders();
		} else if (orderInfo != null) {
			orderInfo.loadOrderInfo();
		} else if (shopList != null) {
			shopList.loadNextPage();
		} else {
			// The chat page fetches its remote messages again, passing 0.
			im.fetchRemoteMsgs(0);
		}
	}
}
