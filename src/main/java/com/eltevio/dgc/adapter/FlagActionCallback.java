/*
 * Handles the server reply to a collect or report request sent by
 * HotPostsSimpleAdapter.postAction. It parses the body as a ResultApi and, when the result is
 * positive, records the action in the owner's flags map under the post id, so later long-press
 * menus and repeat checks see it. A failed parse is passed to onFailure. A refused result and any
 * failure are each shown to the user as a short toast.
 */
package com.eltevio.dgc.adapter;

import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

class FlagActionCallback extends CacheAwareCallback<String> {
	final HotPostsSimpleAdapter owner;
	final String postId;
	final int actionType;

	FlagActionCallback(HotPostsSimpleAdapter owner, String postId, int actionType) {
		this.owner = owner;
		this.postId = postId;
		this.actionType = actionType;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		super.onSuccess(responseInfo);
		Gson gson = new Gson();
		// Gson returns null for an empty body, which the null check below turns into a parse
		// failure instead of a crash on result.isRet().
		ResultApi result = gson.fromJson(responseInfo.result, ResultApi.class);
		DebugLog.print(responseInfo.result);
		if (result == null) {
			onFailure(null, "数据解析异常");
			return;
		}
		if (result.isRet()) {
			// Reuses the existing ActFlag so that a post that is already collected keeps that mark
			// when it is reported, and the reverse. An actionType of 0 sets collect and 1 sets
			// report; any other value leaves the map unchanged.
			ActFlag toChangeFlag = owner.flags.get(postId);
			if (actionType == 0) {
				if (toChangeFlag == null) {
					toChangeFlag = new ActFlag();
				}
				toChangeFlag.setPost_id(postId);
				toChangeFlag.setCollect(true);
				owner.flags.put(postId, toChangeFlag);
			} else if (actionType == 1) {
				if (toChangeFlag == null) {
					toChangeFlag = new ActFlag();
				}
				toChangeFlag.setPost_id(postId);
				toChangeFlag.setReport(true);
				owner.flags.put(postId, toChangeFlag);
			}
		} else {
			// The "" + prefix turns a null server message into the text "null" rather than passing
			// null to the toast.
			Toast.makeText(owner.context, "" + result.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		super.onFailure(error, msg);
		Toast.makeText(owner.context, "" + msg, Toast.LENGTH_SHORT).show();
	}
}
