/*
 * More-menu item that opens the post editor. It first closes and clears moreMenu, then sends a
 * user with no stored user name to login. A logged-in user whose post body has not loaded yet only
 * gets a loading toast. Otherwise the post fields, audio id and length, and kind are packed into
 * extras, and LbbsPostEditActivity is started for a result.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import selnotia.basic.UserLoginActivity;
import com.eltevio.dgc.util.prefs.AppPrefs;

class EditPostMenuListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    EditPostMenuListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.moreMenu.dismiss();
        // Nulling the reference lets PopMenuToggleListener treat the menu as closed and build a
        // fresh one on the next tap.
        activity.moreMenu = null;

        String login_state = AppPrefs.getInstance().getUserName();
        if(login_state == null || login_state.length() <= 0) {
            Intent intent = new Intent();
            intent.setClass(activity, UserLoginActivity.class);
            activity.startActivity(intent);
        }
        else  {
            if(activity.postInfo.content == null) {
                Toast.makeText(activity, "内容加载中...", Toast.LENGTH_SHORT).show();
            }
            else {
            Intent intent = new Intent(activity, LbbsPostEditActivity.class);
            intent.putExtra("post_id", activity.postInfo.postId);
            intent.putExtra("subject", activity.postInfo.subject);
            intent.putExtra("content", activity.postInfo.content);
            intent.putExtra("uid", activity.postInfo.uid);
            intent.putExtra("audio_id", activity.xid);
            intent.putExtra("audio_len", activity.xlen);
            intent.putExtra("kind", activity.kind);
            activity.startActivityForResult(intent, 89);
            }
        }
    }
}
