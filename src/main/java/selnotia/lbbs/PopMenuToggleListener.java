/*
 * Title-bar button that toggles the more-menu. When no menu exists or it is hidden, a fresh one is
 * built and dropped below the title bar's right area; otherwise the open menu is dismissed and
 * cleared.
 */
package selnotia.lbbs;

import android.util.Log;
import android.view.View;

class PopMenuToggleListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    PopMenuToggleListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.e("popMenu", "1111111111111111111111   " + activity.moreMenu);
        if(activity.moreMenu == null || !activity.moreMenu.isShowing()) {
            activity.initMoreMenu();
            activity.moreMenu.showAsDropDown(activity.titleBar.getRightExpandLL());
        }  else {
            activity.moreMenu.dismiss();
            activity.moreMenu = null;
        }
    }
}
