/*
 * Opens the login screen with request code 2. Its result comes back apart from the camera capture,
 * which uses code 1.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserLoginActivity;

class LoginClickListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    LoginClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, UserLoginActivity.class);
		activity.startActivityForResult(intent, 2);
	}
}
