/*
 * Turns the server's reply to a collect or report request for one post into local state and a
 * toast. A successful response whose ret flag is set marks the post and stores it in the adapter's
 * stateById map; any other outcome only shows a message.
 */
package selnotia.lbbs;

import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

class CollectReportCallback extends CacheAwareCallback<String> {
    final ReplyListAdapter host;
    // 0 为收藏，其他为举报
    final int action;
    final PostItem post;

    CollectReportCallback(ReplyListAdapter adapter, int actionType, PostItem item) {
        host = adapter;
        action = actionType;
        post = item;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        super.onSuccess(response);
        ResultApi api = new Gson().fromJson(response.result, ResultApi.class);
        DebugLog.log(response.result);
        if (api.isRet()) {
            // Only 0 means collect; every other value of action counts as a report. Either way,
            // the same post object is put back under its id.
            if (action == 0) {
                post.collected = true;
                host.stateById.put(post.id, post);
            } else {
                post.reported = true;
                host.stateById.put(post.id, post);
            }
            Toast.makeText(host.context, action == 0 ? "收藏" : "举报了", Toast.LENGTH_SHORT).show();
        } else {
            // Concatenating with an empty string makes a missing msg show as the text null rather
            // than throwing.
            Toast.makeText(host.context, "" + api.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(HttpException error, String message) {
        super.onFailure(error, message);
        Toast.makeText(host.context, "" + message, Toast.LENGTH_SHORT).show();
    }
}
