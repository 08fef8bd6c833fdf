/*
 * Searches for the search box text, with leading and trailing spaces trimmed.
 */
package selnotia.basic;

import android.view.View;

// 搜索按钮：按搜索框里的关键字搜索
class SearchClickListener implements View.OnClickListener {
	final BDShopsActivity activity;

	SearchClickListener(BDShopsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.search(activity.searchKey.getText().toString().trim());
	}
}
