package selnotia.lbbs;

import android.view.View;

class PopMenuReloadListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    PopMenuReloadListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.moreMenu.dismiss();
        activity.moreMenu = null;
        activity.shareDefault();
    }
}
