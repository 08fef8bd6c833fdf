/*
 * Each run passes the activity's stored intent to onMsgReceived; the runnable keeps no state of
 * its own.
 */
package selnotia.basic;

// 每 2 秒：显示消息服务收到并存下的新消息
class PollMsgRunnable implements Runnable {
	final HttpImActivity activity;

	PollMsgRunnable(HttpImActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.onMsgReceived(activity.intent);
	}
}
