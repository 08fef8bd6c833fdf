/*
 * Opens the new-plan page from the plan list and passes the list page's unlocked value as the
 * boolean unlock extra.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class PlanListNewClickListener implements OnClickListener {

    final PlanActivity activity;

    PlanListNewClickListener(PlanActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, NewPlanActivity.class);
        intent.putExtra("unlock", activity.unlocked);
        activity.startActivity(intent);
    }
}
