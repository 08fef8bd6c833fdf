/*
 * Empty click handler for the quantity area of a menu row, so clicks there do nothing.
 */
package selnotia.basic;

import android.view.View;

// 菜单一行里加减数量的区域：点在按钮之间时不打开商品框
class NumOpClickListener implements View.OnClickListener {
	final ShopServiceAdapter adapter;

	NumOpClickListener(ShopServiceAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
	}
}
