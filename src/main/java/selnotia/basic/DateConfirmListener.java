/*
 * Positive-button handler for the plan date dialog. It reads the chosen date from the dialog's
 * DatePicker and stores year, month and day on the NewPlanActivity, reached through the parent
 * listener. It then shows the date underlined in the plan date view.
 */
package selnotia.basic;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.Html;
import android.view.View;
import android.widget.DatePicker;

import selnotia.imgtop.R;
import selnotia.util.DateUtil;
import selnotia.util.Logger;

class DateConfirmListener implements OnClickListener {

    final PlanDatePickerListener parent;
    final View dialogView;

    DateConfirmListener(PlanDatePickerListener parent, View dialogView){
        this.parent = parent;
        this.dialogView = dialogView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        DatePicker datePicker = ( (DatePicker) dialogView.findViewById(R.id.datePicker1) );

        Logger.log("dbg", datePicker.getYear()+"-"+ (1+datePicker.getMonth() ) +"-"+datePicker.getDayOfMonth() ) ;

        parent.activity.year = datePicker.getYear();
        // DatePicker months are zero-based and are stored that way, since PlanDatePickerListener
        // passes them straight back to updateDate. One is added only for display, so March is
        // stored as 2 and shown as 3 after padding.
        parent.activity.month= datePicker.getMonth();
        parent.activity.day  = datePicker.getDayOfMonth();

        String showDate = DateUtil.padZero( parent.activity.year)+"-"+
                DateUtil.padZero( parent.activity.month + 1)+"-"+
                DateUtil.padZero(parent.activity.day) ;

        parent.activity.planDateView.setText(Html.fromHtml("<u>"+showDate+"</u>"));
    }
}
