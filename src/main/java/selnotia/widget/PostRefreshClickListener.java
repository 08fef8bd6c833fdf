/*
 * Click handler that requests the post preview's data again.
 */
package selnotia.widget;

import android.view.View;

/** 帖子预览取不到时“刷新”：重新请求 */
class PostRefreshClickListener implements View.OnClickListener {
    final PostPreViewLayout owner;

    PostRefreshClickListener(PostPreViewLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Reset first, so getPostInfo, which runs right after, sees no load as started.
        owner.loadingStarted = false;
        owner.getPostInfo();
    }
}
