/*
 * Dialog button handler that finishes the post editing activity, whichever button index it
 * receives.
 */
package selnotia.lbbs;

import android.content.DialogInterface;

/** “确定离开吗？”里的“离开”：放弃修改，关掉改帖页 */
class ExitConfirmListener implements DialogInterface.OnClickListener {
    final LbbsPostEditActivity activity;

    ExitConfirmListener(LbbsPostEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
