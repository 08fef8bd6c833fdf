package selnotia.lbbs;

import android.view.View;

class ActionFClickListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    ActionFClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmDeletePost();
    }
}
