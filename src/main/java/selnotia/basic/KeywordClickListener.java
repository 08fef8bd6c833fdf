/*
 * Copies the clicked view's text into the search box and searches for it. The view has to be a
 * TextView, or the cast throws.
 */
package selnotia.basic;

import android.view.View;
import android.widget.TextView;

// 点一个关键字：放进搜索框并搜索
class KeywordClickListener implements View.OnClickListener {
	final BDShopsActivity activity;

	KeywordClickListener(BDShopsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String keyword = ((TextView) v).getText().toString();
		activity.searchKey.setText(keyword);
		activity.search(keyword);
	}
}
