/*
 * Click handler that opens the time dialog for a new plan. It inflates the time_select layout and
 * presets its TimePicker from the activity's hour and minute. OK goes to a TimeConfirmListener,
 * which writes the choice back; cancel goes to a TimeCancelListener.
 */
package selnotia.basic;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TimePicker;

import selnotia.imgtop.R;

class PlanTimePickerListener implements OnClickListener {

    final NewPlanActivity activity;

    PlanTimePickerListener(NewPlanActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        final AlertDialog.Builder builder = new AlertDialog.Builder( activity );
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View layout = inflater.inflate(R.layout.time_select, null);

        TimePicker timePicker = ( (TimePicker) layout.findViewById(R.id.timePicker1) );
        // TimeConfirmListener writes the picked values into these same fields, so reopening the
        // dialog shows the last confirmed time.
        timePicker.setCurrentHour( activity.hour );
        timePicker.setCurrentMinute( activity.minute  );

        builder.setTitle("请选择时间");
        builder.setView(layout);
        builder.setPositiveButton(activity.getResources().getString(R.string.ok),
                             new TimeConfirmListener(this, layout ));
        builder.setNegativeButton(activity.getResources().getString(R.string.cacel), new TimeCancelListener(this));
        builder.show();
    }
}
