/*
 * Scrolls the nearby-shops list back to its first row, finding the list view by its id each time
 * the title is tapped.
 */
package selnotia.basic;

import android.view.View;
import android.widget.ListView;

import selnotia.imgtop.R;

// 点标题：回到列表顶部
class TitleClick implements View.OnClickListener {
	final ShopListActivity activity;

	TitleClick(ShopListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		((ListView) activity.findViewById(R.id.list)).setSelection(0);
	}
}
