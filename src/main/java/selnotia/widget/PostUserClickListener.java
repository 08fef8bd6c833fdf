/*
 * Click handler for the avatar and name in a post preview. It opens PersonalMainActivity for the
 * poster.
 */
package selnotia.widget;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.PersonalMainActivity;

/** 帖子预览里的头像、名字：打开发帖人的主页 */
class PostUserClickListener implements View.OnClickListener {
    final PostPreViewLayout owner;

    PostUserClickListener(PostPreViewLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Does nothing when the post has no uid; otherwise the uid is passed as the user_id extra.
        if (owner.postData.uid != null) {
            owner.getContext().startActivity(new Intent(owner.getContext(), PersonalMainActivity.class).putExtra("user_id", owner.postData.uid));
        }
    }
}
