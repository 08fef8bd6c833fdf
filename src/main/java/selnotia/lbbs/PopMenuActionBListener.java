package selnotia.lbbs;

import android.view.View;

class PopMenuActionBListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    PopMenuActionBListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.moreMenu.dismiss();
        activity.moreMenu = null;

        activity.loadAudioReply();
    }
}
