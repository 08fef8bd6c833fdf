/*
 * Calls handleSendResult on whichever thread runs it; it is a Runnable so that a Handler can post
 * it.
 */
package selnotia.basic;

// 发送的结果到了：显示发出的消息，或失败的原因
class SendResultRunnable implements Runnable {
	final HttpImActivity activity;

	SendResultRunnable(HttpImActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handleSendResult();
	}
}
