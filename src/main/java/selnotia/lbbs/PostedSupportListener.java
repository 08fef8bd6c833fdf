/*
 * Click handler that opens the support list screen for the current post, passing only its id as
 * the post_id extra and reading nothing back.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.SupportPostedListActivity;

class PostedSupportListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    PostedSupportListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("post_id", activity.postInfo.postId);
        intent.setClass(activity, SupportPostedListActivity.class);
        activity.startActivity(intent);
    }
}
