/*
 * Toggles the praise on the post. A user with no stored name goes to login.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import selnotia.basic.UserLoginActivity;
import com.eltevio.dgc.util.prefs.AppPrefs;

class PraiseClickListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    PraiseClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		Log.e("赞", "赞-赞-赞-赞-赞");
		String userName = AppPrefs.getInstance().getUserName();
		if (TextUtils.isEmpty(userName) || !(userName.length() > 0)) {
			Intent intent = new Intent();
			intent.setClass(activity, UserLoginActivity.class);
			activity.startActivity(intent);
		} else {
			if (!activity.canPraise) {
				Toast.makeText(activity, "不要性急，慢慢来", Toast.LENGTH_SHORT).show();
			} else {
				// Cleared before the request is sent. While it stays false, further taps only show
				// a toast. PraiseResponseCallback sets it back to true on an HTTP failure, after
				// parsing a response, or on a JSON error.
				activity.canPraise = false;
				activity.togglePraise();
			}
		}
	}
}
