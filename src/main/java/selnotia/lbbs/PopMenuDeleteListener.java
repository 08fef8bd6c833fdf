/*
 * More-menu item that closes and clears moreMenu, then hands off to confirmDeletePost, the same
 * entry the delete button uses.
 */
package selnotia.lbbs;

import android.view.View;

class PopMenuDeleteListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    PopMenuDeleteListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.moreMenu.dismiss();
        activity.moreMenu = null;
        activity.confirmDeletePost();
    }
}
