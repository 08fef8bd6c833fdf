/*
 * More-menu refresh item: empties the shared SuperLinkRL link list and the activity's photo URLs,
 * closes the menu, then reloads the post and resets the reply list.
 */
package selnotia.lbbs;

import android.view.View;

import com.eltevio.superlink.SuperLinkRL;

class PopMenuRefreshListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    PopMenuRefreshListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SuperLinkRL.links.clear();
        activity.photoUrls.clear();

        activity.moreMenu.dismiss();
        activity.moreMenu = null;
        activity.loadPostInfo();
        activity.resetReplies();
    }
}
