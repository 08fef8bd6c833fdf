/*
 * Delete button handler that asks for confirmation through showDeleteConfirm rather than deleting
 * at once.
 */
package selnotia.basic;

import android.view.View;
import android.view.View.OnClickListener;

class DeletePlanClickListener implements OnClickListener {

    final NewPlanActivity activity;

    DeletePlanClickListener(NewPlanActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDeleteConfirm();
    }
}
