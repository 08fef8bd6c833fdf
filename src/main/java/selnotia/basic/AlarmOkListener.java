/*
 * Handles the OK button of an alarm dialog, which only dismisses the dialog. The NewPlanActivity
 * it is built with is kept in parent.
 */
package selnotia.basic;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class AlarmOkListener implements OnClickListener {

    final NewPlanActivity parent;

    AlarmOkListener(NewPlanActivity parent){
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
