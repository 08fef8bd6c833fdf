/*
 * Finishes deleting a sub-reply once the server answers. When ret is true, updateView toasts
 * success, removes the reply from the owning adapter's list and refreshes the list view. Otherwise
 * it toasts the failure, adding the server's msg when a reply object exists. The adapter, context
 * and reply are all reached through the confirm listener chain, and parseData always returns
 * false.
 */
package selnotia.lbbs;

import android.widget.Toast;

import com.selnotia.NetworkTask;

import org.json.JSONObject;

class DeleteSubReplyCallback implements NetworkTask.ApiCallback {

    final DeleteSubReplyConfirmListener confirmListener;

    DeleteSubReplyCallback(DeleteSubReplyConfirmListener listener) {
        confirmListener = listener;
    }

    @Override
    public boolean parseData(JSONObject ret) {
        return false;
    }

    @Override
    public boolean updateView(JSONObject ret) {
        try {

            if (ret != null && ret.getBoolean("ret")) {

                Toast.makeText(confirmListener.replyListener.adapter.context, "删除评论成功!", Toast.LENGTH_SHORT).show();

                // The list can be null when the adapter was built with null data; removal is
                // skipped then, but the success toast has already shown.
                if (confirmListener.replyListener.adapter.replies != null) {
                    confirmListener.replyListener.adapter.replies.remove(confirmListener.replyListener.reply);
                    confirmListener.replyListener.adapter.notifyDataSetChanged();
                }

                return true;

            } else {

                String msg = "";
                if (ret != null) {
                    msg = "原因:" + ret.getString("msg");

                }
                Toast.makeText(confirmListener.replyListener.adapter.context, "删除评论失败!" + msg, Toast.LENGTH_SHORT).show();

                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPrepare() {
    }
}
