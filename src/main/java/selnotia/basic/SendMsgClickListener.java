/*
 * Sends the text in the activity's message box and shows it on the right only when it is non-empty
 * and sendMessage returns true.
 */
package selnotia.basic;

import android.view.View;

// 小秘书的发送：发出后显示在右边
class SendMsgClickListener implements View.OnClickListener {
	final UdpImActivity activity;

	SendMsgClickListener(UdpImActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String msg = activity.msgEdit.getText().toString();
		if (msg.length() > 0 && activity.sendMessage(msg)) {
			activity.appendMessage(msg, "right");
		}
	}
}
