package selnotia.lbbs;

import android.view.View;

class PopMenuActionFListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    PopMenuActionFListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.moreMenu.dismiss();
        activity.moreMenu = null;
        activity.confirmDeletePost();
    }
}
