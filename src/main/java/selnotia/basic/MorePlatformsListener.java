/*
 * Shares through the system chooser as plain text. The subject is the app name. The body is the
 * edited message, then a space, then the more-info URL.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.ImageUrls;

import selnotia.imgtop.R;

// 分享面板里的“更多平台”：交给系统的分享（其他装了的应用）
class MorePlatformsListener implements View.OnClickListener {
	final UserRegistShareAppActivity that;

	MorePlatformsListener(UserRegistShareAppActivity that) {
		this.that = that;
	}

	@Override
	public void onClick(View v) {
		String body = that.contentEdit.getText().toString();
		// Text of 10 characters or fewer is replaced by the default share string. For example, a
		// 5-character note is swapped out, while an 11-character note is sent as written.
		if (body.length() <= 10) {
			body = that.getString(R.string.share_friend_info);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, that.getString(R.string.app_name));
		send.putExtra(Intent.EXTRA_TEXT, body + " " + ImageUrls.getUrl(that, R.string.more_info_url));
		that.startActivity(Intent.createChooser(send, "分享到"));
	}
}
