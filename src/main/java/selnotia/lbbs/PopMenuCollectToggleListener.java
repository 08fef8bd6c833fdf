/*
 * More-menu item that closes and clears moreMenu, then calls deleteAct when collectedMap marks the
 * current post as collected, and collectPost otherwise.
 */
package selnotia.lbbs;

import android.view.View;

class PopMenuCollectToggleListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    PopMenuCollectToggleListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.moreMenu.dismiss();
        activity.moreMenu = null;

        if(activity.collectedMap.get(activity.postInfo.postId)) {
            activity.deleteAct();
        }
        else {
            activity.collectPost();
        }
    }
}
