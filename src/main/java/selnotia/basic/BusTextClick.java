/*
 * Tapping the bus-line text hides it and resets the bus line shown on the map page.
 */
package selnotia.basic;

import android.view.View;

// 点公交线路：收起
class BusTextClick implements View.OnClickListener {
	final ShopMapActivity activity;

	BusTextClick(ShopMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.busLineText.setVisibility(View.GONE);
		activity.resetBusLine();
	}
}
