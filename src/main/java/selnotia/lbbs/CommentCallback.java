/*
 * Receives reply-list data for the post view. Each partial chunk is parsed as it arrives. The
 * complete response loads the replies, refreshes the footer and clears the loading flag.
 */
package selnotia.lbbs;

import com.selnotia.net.ApiCallback;

import org.json.JSONObject;

class CommentCallback implements ApiCallback {
    final LbbsPostViewActivity activity;

    CommentCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onNoData() {
	}

	@Override
	public boolean onDataReceived(JSONObject obj) {
		activity.parseReplies(obj);
		return false;
	}

	@Override
	public boolean onCompleteData(JSONObject obj) {
		activity.onRepliesLoaded(obj);
		activity.updateFooter();
		// Cleared only after the footer update. onNoData leaves the flag set.
		activity.isLoadingReplies = false;
		return false;
	}
}
