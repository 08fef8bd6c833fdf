/*
 * Serves two screens, and the constructor used decides which. Built with an order-detail activity,
 * a click reopens that shop's service menu; otherwise a click builds an order summary from the
 * selected items and shows a confirm dialog. The dialog's positive button calls back into this
 * same object, which saves the receiver fields and posts the order. The server reply arrives on
 * the request thread in onResult, which stores it on the activity and posts the activity's
 * callbackTask to the UI handler. The services array built during the view click is the payload
 * sent later, so a dialog button press always follows a view click.
 */
package selnotia.basic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import selnotia.http.HttpAsyncClient;
import selnotia.http.HttpCallback;
import selnotia.imgtop.R;
import selnotia.util.StringUtils;

/**
 * 服务菜单页的“下单”：列出选好的商品和合计，填好收货人后提交订单（结果交给 handleOrderResult）。
 * 订单详情页的“再来一单”：打开该商家的服务菜单。
 */
class BuyClickListener implements View.OnClickListener, DialogInterface.OnClickListener, HttpCallback {
	ShopServiceActivity activity = null;
	MyOrderInfoActivity orderActivity = null;
	/**
	 * Lines chosen at the last view click, each an object with service_id and number; sent as one
	 * JSON string when the order is placed.
	 */
	JSONArray services = null;

	BuyClickListener(ShopServiceActivity activity) {
		this.activity = activity;
	}

	BuyClickListener(MyOrderInfoActivity orderActivity) {
		this.orderActivity = orderActivity;
	}

	@Override
	public void onClick(View v) {
		// A set orderActivity means the order-detail constructor was used and activity is null, so
		// this branch has to return before any access to activity.
		if (orderActivity != null) {
			Intent intent = new Intent(orderActivity, ShopServiceActivity.class);
			intent.putExtra("shop_id", orderActivity.shopId);
			intent.putExtra("shop_name", orderActivity.shopName);
			intent.putExtra("keywords", orderActivity.keywords);
			orderActivity.startActivity(intent);
			return;
		}
		if (!activity.checkLogin()) {
			return;
		}
		StringBuilder text = new StringBuilder();
		double total = 0;
		// Rebuilt on every click, so items deselected since the last summary are not sent.
		services = new JSONArray();
		try {
			for (int i = 0; activity.serviceAdapter != null && i < activity.serviceAdapter.getCount(); i++) {
				ShopServiceInfo info = (ShopServiceInfo) activity.serviceAdapter.getItem(i);
				// A non-numeric count makes parseInt throw; the outer catch then ends the loop and
				// keeps the items collected so far.
				int count = Integer.parseInt(info.getCount());
				if (count > 0) {
					services.put(new JSONObject().put("service_id", info.getServiceId()).put("number", count));
					text.append(info.getName()).append(" ×").append(count).append("\n");
					try {
						// Example: price "12.5" with count 2 adds 25.0 to the total.
						total += Double.parseDouble(info.getPrice()) * count;
					} catch (NumberFormatException e) {// 没有数字价格的（如“时价”）不计入合计，其余的照常列出
					}
				}
			}
		} catch (Exception e) {
		}
		if (services.length() == 0) {
			Toast.makeText(activity, "请先选择商品和数量！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog and its views are inflated once and cached on the activity; later clicks only
		// refresh their contents.
		if (activity.orderDialog == null) {
			View view = LayoutInflater.from(activity).inflate(R.layout.shop_order, null);
			activity.orderImageView = (ImageView) view.findViewById(R.id.order_img);
			activity.orderTextView = (TextView) view.findViewById(R.id.order_text);
			activity.receiverSummaryView = (TextView) view.findViewById(R.id.receiver_summary);
			activity.receiverNameView = (TextView) view.findViewById(R.id.receiver_name);
			activity.receiverPhoneView = (TextView) view.findViewById(R.id.receiver_phone);
			activity.receiverAddressView = (TextView) view.findViewById(R.id.receiver_address);
			activity.orderFailView = view.findViewById(R.id.order_fail);
			activity.loadingOverlay = view.findViewById(R.id.loading_overlay);
			activity.orderDialog = new AlertDialog.Builder(activity).setTitle("确认订单：" + activity.shopName).setView(view)
					.setPositiveButton("下单", this).setNegativeButton("取消", null).create();
		}
		activity.orderImageView.setImageDrawable(activity.shopLogoDrawable);
		activity.orderTextView.setText(text + "合计：￥" + StringUtils.formatDouble(total, 2));
		activity.orderFailView.setVisibility(View.GONE);
		activity.loadingOverlay.setVisibility(View.GONE);
		activity.showReceiver();
		// If showReceiver leaves any receiver field empty, the block holding the name field is
		// shown so the user can fill it in.
		if (activity.receiverNameView.length() == 0 || activity.receiverPhoneView.length() == 0
				|| activity.receiverAddressView.length() == 0) {
			((View) activity.receiverNameView.getParent()).setVisibility(View.VISIBLE);
		}
		activity.orderDialog.show();
	}

	// 订单框的“下单”：提交订单，有结果前订单框不关
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Called before the isOrdering check, so it also runs for taps made while an order is
		// still pending.
		activity.setDialogShowing(dialog, false);
		// Stops a second submit while one is in flight; the flag is set just before the request
		// goes out.
		if (activity.isOrdering) {
			return;
		}
		String name = activity.receiverNameView.getText().toString().trim();
		String phone = activity.receiverPhoneView.getText().toString().trim();
		String address = activity.receiverAddressView.getText().toString().trim();
		// The receiver details are stored before sending, so they are kept even if this order
		// fails.
		activity.userInfoStore.setValue("p-user-name", name, "");
		activity.userInfoStore.setValue("p-user-phone", phone, "");
		activity.userInfoStore.setValue("p-user-address", address, "");

		activity.isOrdering = true;
		activity.orderResultDialog = activity.orderDialog;
		activity.orderFailView.setVisibility(View.GONE);
		activity.loadingOverlay.setVisibility(View.VISIBLE);
		new HttpAsyncClient(activity.dataStore).postJson(activity.serverUrls.getUrl(R.string.phone_user_order_add_url), this,
				"shop_id", activity.shopId, "phone_uid", activity.udid, "user", name, "phone", phone,
				"address", address, "services", services.toString());
	}

	@Override
	public void onResult(JSONObject json) {
		activity.orderJson = json;
		activity.uiHandler.post(activity.callbackTask);
	}
}
