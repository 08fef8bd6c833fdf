/*
 * Closes the dialog whose button was pressed and does nothing else, whatever button index arrives.
 */
package selnotia.basic;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class TimeCancelListener implements OnClickListener {

    final PlanTimePickerListener parent;

    TimeCancelListener(PlanTimePickerListener parent){
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
