/*
 * Deletes the owning activity's current plan from its plan database when the confirmation dialog
 * is clicked, shows a short toast reporting success or failure, and closes the activity only on
 * success.
 */
package selnotia.basic;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Toast;

class DeleteConfirmListener implements OnClickListener {

    final NewPlanActivity activity;

    DeleteConfirmListener(NewPlanActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean bRet = activity.planDb.deletePlan(activity.planId);

        Toast.makeText(activity.getApplicationContext(), bRet ? "删除日程成功！" : "删除日程失败！",
                Toast.LENGTH_SHORT).show();

        // On failure the activity stays open, so the plan remains on screen.
        if (bRet)
            activity.finish();
    }
}
