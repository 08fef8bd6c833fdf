/*
 * Delete button of the post management dialog. It reaches the activity through the managing
 * listener and calls confirmDeletePost, not deletePost directly.
 */
package selnotia.lbbs;

import android.content.DialogInterface;

class PostDeleteClickListener implements DialogInterface.OnClickListener {
    final PostManageClickListener manager;

    PostDeleteClickListener(PostManageClickListener manager) {
        this.manager = manager;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		manager.activity.confirmDeletePost();
	}
}
