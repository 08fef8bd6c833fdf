/*
 * Handles the reply send button on the post-view screen. A user with no stored user name is sent
 * to the login screen. Otherwise the reply text in the reply widget is submitted, but only while
 * the activity's canSend flag allows it.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import selnotia.basic.UserLoginActivity;
import com.eltevio.dgc.util.prefs.AppPrefs;

class CommentSubmitListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    CommentSubmitListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String login_state = AppPrefs.getInstance().getUserName();
        if(TextUtils.isEmpty(login_state) || login_state.length() <= 0) {
            Intent intent = new Intent();
            intent.setClass(activity, UserLoginActivity.class);
            activity.startActivity(intent);
        }
        else {
            // When canSend is false the click is dropped silently, with no message to the user.
            if(activity.canSend) {
                activity.submitReply(activity.replyWidget.contentInput.getText().toString());
            }
        }
    }
}
