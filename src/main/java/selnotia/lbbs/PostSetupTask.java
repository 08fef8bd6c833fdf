/*
 * Runnable that builds the post screen in a fixed order: list view, then footer, then header. Only
 * then does it load the post and the initial data from the bundle it was given.
 */
package selnotia.lbbs;

import android.os.Bundle;

class PostSetupTask implements Runnable {
    final LbbsPostViewActivity activity;
    final Bundle bundle;

    PostSetupTask(LbbsPostViewActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        activity.initListView();
        activity.initFooterView();
        activity.initHeaderView();
        activity.loadPostInfo();
        activity.loadInitialData(bundle);
    }
}
