/*
 * Flips the reply sort order and shows a toast naming the order now active, based on
 * isNewestFirst. It then clears the loaded replies and loads them again.
 */
package selnotia.lbbs;

import android.widget.Toast;

class ReloadCommentsRunnable implements Runnable {
    final LbbsPostViewActivity activity;

    ReloadCommentsRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void run() {
		activity.toggleReplyOrder();

		if(activity.isNewestFirst){
			Toast.makeText(activity.getApplicationContext(),
					"最新的评论", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(activity.getApplicationContext(),
					"顺序查看评论", Toast.LENGTH_SHORT).show();
		}

		// The reset comes before loadReplies so the new load is not added to replies fetched in
		// the old order.
		activity.resetReplies();
		activity.loadReplies();
	}
}
