/*
 * Title-bar share button handler that calls shareDefault directly; unlike the menu route, it has
 * no menu to close.
 */
package selnotia.lbbs;

import android.view.View;

class TitleShareClickListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    TitleShareClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.shareDefault();
    }
}
