/*
 * Positive-button handler for the plan time dialog. It reads hour and minute from the dialog's
 * TimePicker and stores them on the NewPlanActivity, reached through the parent listener. It then
 * shows them underlined as hour:minute in the plan time view.
 */
package selnotia.basic;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.Html;
import android.view.View;
import android.widget.TimePicker;

import selnotia.imgtop.R;
import selnotia.util.DateUtil;
import selnotia.util.Logger;

class TimeConfirmListener implements OnClickListener {

    final PlanTimePickerListener parent;
    final View dialogView;

    TimeConfirmListener(PlanTimePickerListener parent, View dialogView){
        this.parent = parent;
        this.dialogView = dialogView;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

        TimePicker timePicker = ( (TimePicker) dialogView.findViewById(R.id.timePicker1) );

        Logger.log("dbg", timePicker.getCurrentHour() +":"+ timePicker.getCurrentMinute() ) ;

        // getCurrentHour reports the 0–23 hour whatever display mode the picker uses.
        // PlanTimePickerListener reads these fields to preset the picker next time.
        parent.activity.hour = timePicker.getCurrentHour();
        parent.activity.minute= timePicker.getCurrentMinute();

        String showDate = DateUtil.padZero( parent.activity.hour)+":"+
                DateUtil.padZero( parent.activity.minute ) ;

        parent.activity.planTimeView.setText(Html.fromHtml("<u>"+showDate+"</u>") );
    }
}
