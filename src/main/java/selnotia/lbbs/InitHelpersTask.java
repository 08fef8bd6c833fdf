/*
 * Runnable that builds the post-view activity's SdStorage and ScreenUtil helpers, both created
 * with the activity as context, and assigns them to its fields.
 */
package selnotia.lbbs;

import selnotia.db.SdStorage;
import selnotia.util.ScreenUtil;

class InitHelpersTask implements Runnable {
    final LbbsPostViewActivity activity;

    InitHelpersTask(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.sdStorage = new SdStorage(activity);

        activity.layoutHelper = new ScreenUtil(activity);
    }
}
