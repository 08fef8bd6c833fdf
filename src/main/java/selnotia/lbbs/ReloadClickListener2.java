package selnotia.lbbs;

import android.content.DialogInterface;

class ReloadClickListener2 implements DialogInterface.OnClickListener {
    final LbbsPostViewActivity activity;

    ReloadClickListener2(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.deletePost();
	}
}
