/*
 * Starts UserLoginActivity on top of the new-post screen without finishing it, so that screen is
 * still in the back stack when login closes.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserLoginActivity;

/** “请先登录帐号”里的“确定”：去登录 */
class ConfirmLoginClickListener implements View.OnClickListener {
    final LbbsNewPostActivity activity;

    ConfirmLoginClickListener(LbbsNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, UserLoginActivity.class));
    }
}
