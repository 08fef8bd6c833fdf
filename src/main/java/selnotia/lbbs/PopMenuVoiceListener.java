/*
 * More-menu item that closes and clears moreMenu, then asks the activity to load the audio reply.
 */
package selnotia.lbbs;

import android.view.View;

class PopMenuVoiceListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    PopMenuVoiceListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.moreMenu.dismiss();
        activity.moreMenu = null;

        activity.loadAudioReply();
    }
}
