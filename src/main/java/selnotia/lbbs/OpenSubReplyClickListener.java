/*
 * Opens the sub-reply screen for one reply when the "more replies" footer under a reply row is
 * tapped.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.SubReplyActivity;

class OpenSubReplyClickListener implements View.OnClickListener {

    final ReplyListAdapter owner;
    final PostItem reply;
    final int position;

    OpenSubReplyClickListener(ReplyListAdapter owner, PostItem reply, int position) {
        this.owner = owner;
        this.reply = reply;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        // Clearing the cached sub-adapter makes the next getView for this reply build a fresh
        // SubReplyListAdapter instead of reusing the two-item preview.
        reply.subAdapter = null;

        Intent intent = new Intent();

        intent.putExtra("lbbs_posted_reply", reply);
        // The list position travels with the reply so the opened screen can refer back to the row.
        intent.putExtra("position", this.position);

        intent.setClass(owner.context, SubReplyActivity.class);
        owner.context.startActivity(intent);

        // The shared activity instance records which reply is being viewed.
        LbbsPostViewActivity.activeInstance.currentPost = reply;

    }
}
