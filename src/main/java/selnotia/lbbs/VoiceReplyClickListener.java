/*
 * Click handler that forwards every click straight to the activity's submitAudioReply, holding no
 * state besides the activity.
 */
package selnotia.lbbs;

import android.view.View;

class VoiceReplyClickListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    VoiceReplyClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitAudioReply();	
    }
}
