/*
 * Shows a manage-post dialog with cancel, edit and delete buttons. The edit and delete listeners
 * receive this object and reach the activity through its field.
 */
package selnotia.lbbs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class PostManageClickListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    PostManageClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {

		AlertDialog alert = new AlertDialog.Builder(activity)
				.setTitle("管理帖子：")
				.setNegativeButton("取消", null).create();
		// Positive and neutral buttons are added after create(). The builder's cancel button keeps
		// the negative slot.
		alert.setButton(DialogInterface.BUTTON_POSITIVE, "编辑",
						new PostEditClickListener(this));
		alert.setButton(DialogInterface.BUTTON_NEUTRAL, "删除",
						new PostDeleteClickListener(this));
		alert.show();
	}
}
