/*
 * More-menu item that closes and clears moreMenu, so the next toggle builds a new menu. It then
 * opens the visitor list screen, passing the source tag lbbs_post and the current post id as
 * kind_id.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.VisitorInfoListActivity;

class PopMenuVisitorListListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    PopMenuVisitorListListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.moreMenu.dismiss();
        activity.moreMenu = null;
        Intent intent = new Intent();
        intent.setClass(activity, VisitorInfoListActivity.class);
        intent.putExtra("from", "lbbs_post");
        intent.putExtra("kind_id", activity.postInfo.postId);
        activity.startActivity(intent);
    }
}
