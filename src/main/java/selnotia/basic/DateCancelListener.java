/*
 * Cancel handler for the plan date picker dialog. It only dismisses the dialog and keeps a
 * reference to the PlanDatePickerListener that built it.
 */
package selnotia.basic;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class DateCancelListener implements OnClickListener {

    final PlanDatePickerListener parent;

    DateCancelListener(PlanDatePickerListener parent){
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
