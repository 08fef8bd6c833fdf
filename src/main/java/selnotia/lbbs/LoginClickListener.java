package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.LoginActivity;

class LoginClickListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    LoginClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivityForResult(intent, 1);
	}
}
