package selnotia.lbbs;

import selnotia.http.HttpCallback;

import org.json.JSONObject;

class PostLoadCallback implements HttpCallback {
    final LbbsPostViewActivity activity;

    PostLoadCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onResult(JSONObject jObj) {
		activity.canSend = true;

		activity.loadingDialog.dismiss();

		activity.praiseResult = jObj;
		activity.handler.post(activity.refreshRunnable);
	}

};
