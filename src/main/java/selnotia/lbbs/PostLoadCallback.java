package selnotia.lbbs;

import com.eltevio.dgc.util.ReportData;
import com.eltevio.dgc.util.Reporter;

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

		activity.loadingDialog.close();
		Reporter.report(ReportData.current());

		activity.praiseResult = jObj;
		activity.handler.post(activity.refreshRunnable);
	}

};
