/*
 * Handles the upload response for one image. If the JSON body has ret set to true, the returned
 * img_id becomes pendingImg and is stored under this callback's imageName in the reply widget's
 * imageIdMap. Upload failures and parse errors are only logged.
 */
package selnotia.lbbs;

import android.util.Log;

import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

import org.json.JSONObject;

class ImageUploadCallback extends CacheAwareCallback<String> {
    final LbbsPostViewActivity activity;
    /**
     * The key under which the server id is stored, so each upload needs its own callback instance.
     */
    final String imageName;

    ImageUploadCallback(LbbsPostViewActivity activity, String imageName) {
        this.activity = activity;
        this.imageName = imageName;
    }

		@Override
		public void onFailure(HttpException error, String msg) {
			Log.e("图片上传失败", "图片上传失败，原因：" + msg);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {

			super.onSuccess(responseInfo);

			Log.e("图片上传是否成功？", "" + responseInfo.result);

			try {
				JSONObject jsonObject = new JSONObject(responseInfo.result);

				// A false ret leaves pendingImg and the map unchanged. A missing key or a non-JSON
				// body throws and ends in the catch below.
				if (jsonObject != null && jsonObject.getBoolean("ret")) {
					activity.pendingImg = jsonObject.getString("img_id");
					activity.replyWidget.imageIdMap.put(imageName,
							activity.pendingImg);

					DebugLog.debug(" 上传图片信息  " + imageName + activity.pendingImg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
