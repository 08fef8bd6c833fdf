package selnotia.lbbs;

import selnotia.http.HttpCallback;

import org.json.JSONObject;

class ExtraDataCallback implements HttpCallback {
    final LbbsPostViewActivity activity;

    ExtraDataCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onResult(JSONObject jObj) {
		activity.deleteReplyResult = jObj;
		activity.handler.post(activity.deleteRunnable);
	}

};
