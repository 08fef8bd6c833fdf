package selnotia.lbbs;

import android.view.View;

class ActionZClickListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    ActionZClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitAudioReply();	
    }
}
