/*
 * Forwards the button click to NewPlanActivity.savePlan with false; the activity does the saving,
 * and the listener only holds the reference.
 */
package selnotia.basic;

import android.view.View;
import android.view.View.OnClickListener;

class NewPlanButtonListener implements OnClickListener {

    final NewPlanActivity activity;

    NewPlanButtonListener(NewPlanActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.savePlan(false);
    }
}
