/*
 * Checks login when a reply's praise area is tapped, sending the user to the login screen if
 * needed and otherwise asking the adapter to send the praise toggle.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import selnotia.basic.UserLoginActivity;
import com.eltevio.dgc.util.prefs.AppPrefs;

class ReplyPraiseClickListener implements View.OnClickListener {

    final ReplyListAdapter owner;
    final ReplyListAdapter.ViewHolder holder;
    final PostItem reply;

    ReplyPraiseClickListener(ReplyListAdapter owner, ReplyListAdapter.ViewHolder holder, PostItem reply) {
        this.owner = owner;
        this.holder = holder;
        this.reply = reply;
    }

    @Override
    public void onClick(View v) {
        //登录后才可操作赞
        String userName = AppPrefs.getInstance().getUserName();
        // isEmpty already covers null and "", so the length test adds nothing but never throws.
        if (TextUtils.isEmpty(userName) || userName.length() <= 0) {
            Toast.makeText(owner.context, "请登录", Toast.LENGTH_SHORT).show();
            owner.context.startActivity(new Intent(owner.context, UserLoginActivity.class));
            // Returning here means nothing is sent while logged out.
            return;
        }
        //发送赞
        owner.sendPraise(holder, reply);
    }
}
