/*
 * Opens the personal page of the post's author, passing postInfo.uid as user_id after logging the
 * click.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.PersonalMainActivity;

import selnotia.util.Logger;

class UserPageClickListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    UserPageClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {

		Logger.log(activity.logTag, "into userPageListener - onclick");

		// The click does nothing while post info is not loaded or has no uid.
		if(activity.postInfo == null || activity.postInfo.uid == null) return;

		Intent intent = new Intent();
		intent.putExtra("user_id", activity.postInfo.uid);
		intent.setClass(activity, PersonalMainActivity.class);
		activity.startActivity(intent);
	}
}
