/*
 * Click handler that opens the section main screen for the post's board. It tags the source as
 * lbbs_post_view_activity and passes the board's kind id, name, description and image id taken
 * from postInfo.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.SectionMainActivity;

class SectionOpenListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    SectionOpenListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("from", "lbbs_post_view_activity");
        intent.putExtra("kind_id", activity.postInfo.kindId);
        intent.putExtra("kind_name", activity.postInfo.bbsKind);
        intent.putExtra("kind_desc", activity.postInfo.kindDesc);
        intent.putExtra("kind_img_id", activity.postInfo.kindImgId);
        intent.setClass(activity, SectionMainActivity.class);
        activity.startActivity(intent);
    }
}
