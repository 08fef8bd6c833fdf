/*
 * Click handler that passes a delete click unchanged to the post-view activity's confirmDeletePost
 * and holds no state of its own.
 */
package selnotia.lbbs;

import android.view.View;

class DeletePostClickListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    DeletePostClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmDeletePost();
    }
}
