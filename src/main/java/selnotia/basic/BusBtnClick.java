/*
 * Posts the map page's routeTask to its handler rather than running it inside the click.
 */
package selnotia.basic;

import android.view.View;

// “公交”：显示商家附近的公交
class BusBtnClick implements View.OnClickListener {
	final ShopMapActivity activity;

	BusBtnClick(ShopMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.handler.post(activity.routeTask);
	}
}
