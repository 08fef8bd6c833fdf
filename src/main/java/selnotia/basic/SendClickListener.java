/*
 * Send button shared by the HTTP chat page and the message-service chat page. Only one of the two
 * fields is set.
 */
package selnotia.basic;

import android.view.View;

// 发送：和商家的对话（HTTP 的，和经消息服务的）
class SendClickListener implements View.OnClickListener {
	HttpImActivity httpIm = null;
	ImActivity im = null;

	SendClickListener(HttpImActivity activity) {
		this.httpIm = activity;
	}

	SendClickListener(ImActivity activity) {
		this.im = activity;
	}

	@Override
	public void onClick(View v) {
		if (httpIm != null) {
			httpIm.sendMessage(httpIm.inputEdit.getText().toString());
		} else if (im.sendMessage(im.messageInput.getText().toString())) {
			im.handleMessages(im.intent);
		}
	}
}
