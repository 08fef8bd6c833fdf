/*
 * Cancel handler for the plan delete confirmation. It dismisses the dialog and does nothing else.
 */
package selnotia.basic;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class DeleteCancelListener implements OnClickListener {

    final NewPlanActivity parent;

    DeleteCancelListener(NewPlanActivity parent){
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
