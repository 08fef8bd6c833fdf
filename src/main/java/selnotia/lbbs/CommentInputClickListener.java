/*
 * Opens the reply input on the post view. A user with no stored user name is sent to the login
 * screen instead. Any other user gets the reply widget shown and focused, with the soft keyboard
 * raised.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import selnotia.basic.UserLoginActivity;
import com.eltevio.dgc.util.prefs.AppPrefs;

class CommentInputClickListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    CommentInputClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		String userName = AppPrefs.getInstance().getUserName();
		// A null or empty name counts as logged out, and the method returns before any reply
		// widget opens.
		if(userName == null || userName.length() <= 0){
			Intent intent = new Intent();
			intent.setClass(activity, UserLoginActivity.class);
            activity.startActivity(intent);
            return;
		}

		try{
			// Moves the list down one row. Any exception here is ignored so the reply widget still
			// opens.
			activity.listView.setSelection(activity.listView.getFirstVisiblePosition()+1);
		}catch(Exception e){}
        
		activity.replyWidget.setVisibility(View.VISIBLE);
		activity.replyWidget.open();
        activity.replyWidget.contentInput.setFocusable(true);
        activity.replyWidget.contentInput.setFocusableInTouchMode(true);
        // Focus is requested before the keyboard calls so the input method has a focused field to
        // serve.
        activity.replyWidget.contentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        imm.showSoftInput(activity.editPostView, 0);
	}
}
