/*
 * Shows a dialog that displays the full post subject, read from postInfo.subject at click time, as
 * its message.
 */
package selnotia.lbbs;

import android.view.View;

import selnotia.widget.MyAlertDialog;

class TitleDialogListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    TitleDialogListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		MyAlertDialog.from(activity).withTitle("查看标题").withMessage(activity.postInfo.subject)
				.show();
	}
}
