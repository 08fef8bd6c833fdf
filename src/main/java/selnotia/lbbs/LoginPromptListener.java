/*
 * Dialog button handler that starts UserLoginActivity from the post editing activity; the editing
 * activity itself is not finished here.
 */
package selnotia.lbbs;

import android.content.DialogInterface;
import android.content.Intent;

import selnotia.basic.UserLoginActivity;

/** “请先登录帐号”里的“确定”：去登录 */
class LoginPromptListener implements DialogInterface.OnClickListener {
    final LbbsPostEditActivity activity;

    LoginPromptListener(LbbsPostEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(activity, UserLoginActivity.class));
    }
}
