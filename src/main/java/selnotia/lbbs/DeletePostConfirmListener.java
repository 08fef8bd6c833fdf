/*
 * Dialog button handler that runs the activity's post deletion for any button index it receives.
 */
package selnotia.lbbs;

import android.content.DialogInterface;

class DeletePostConfirmListener implements DialogInterface.OnClickListener {
    final LbbsPostViewActivity activity;

    DeletePostConfirmListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.deletePost();
	}
}
