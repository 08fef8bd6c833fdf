/*
 * More-menu item that closes and clears moreMenu, then starts the activity's default share, as the
 * title-bar share button does.
 */
package selnotia.lbbs;

import android.view.View;

class PopMenuShareListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    PopMenuShareListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.moreMenu.dismiss();
        activity.moreMenu = null;
        activity.shareDefault();
    }
}
