/*
 * Save button of the plan editor. It calls savePlan with the argument false, and NewPlanActivity
 * decides what that value means.
 */
package selnotia.basic;

import android.view.View;
import android.view.View.OnClickListener;

class SavePlanClickListener implements OnClickListener {

    final NewPlanActivity activity;

    SavePlanClickListener(NewPlanActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.savePlan(false);
    }
}
