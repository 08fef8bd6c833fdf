/*
 * Click handler that opens the date dialog for a new plan. It inflates the date_select layout and
 * presets its DatePicker from the activity's current year, month and day. OK goes to a
 * DateConfirmListener, which writes the choice back; cancel goes to a DateCancelListener.
 */
package selnotia.basic;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;

import selnotia.imgtop.R;

class PlanDatePickerListener implements OnClickListener {

    final NewPlanActivity activity;

    PlanDatePickerListener(NewPlanActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        final AlertDialog.Builder builder = new AlertDialog.Builder( activity );
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View layout = inflater.inflate(R.layout.date_select, null);

        DatePicker datePicker = ( (DatePicker) layout.findViewById(R.id.datePicker1) );
        // updateDate takes a zero-based month, matching how DateConfirmListener stores it, so
        // reopening the dialog shows the last confirmed date.
        datePicker.updateDate( activity.year, activity.month, activity.day  );

        builder.setTitle("请选择日期");
        builder.setView(layout);
        builder.setPositiveButton( activity.getResources().getString(R.string.ok) ,
                             new DateConfirmListener(this, layout ));
        builder.setNegativeButton( activity.getResources().getString(R.string.cacel), new DateCancelListener(this));
        builder.show();
    }
}
