/*
 * Title-bar back action that finishes the activity it was created with.
 */
package selnotia.basic;

import android.app.Activity;
import android.view.View;

// 标题栏的返回：关闭页面
class BackClickListener implements View.OnClickListener {
	final Activity activity;

	BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
