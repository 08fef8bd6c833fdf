package selnotia.lbbs;

import selnotia.http.HttpCallback;

import org.json.JSONObject;

class PostDataCallback implements HttpCallback {
    final LbbsPostViewActivity activity;

    PostDataCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onResult(JSONObject jObj) {
		activity.editResult = jObj;
		activity.handler.post(activity.replyRunnable);
	}

};
