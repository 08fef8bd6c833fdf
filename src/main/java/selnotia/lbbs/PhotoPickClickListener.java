/*
 * Click handler for the reply photo button that toggles. If the reply widget already holds photos,
 * they are cleared and the preview is refreshed; otherwise the photo picker is opened for a result
 * with request code 0.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import com.ixmerel.tools.activity.AddPhotosActivity;

class PhotoPickClickListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    PhotoPickClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(activity.replyWidget.photoList != null && activity.replyWidget.photoList.size() > 0) {
            activity.replyWidget.clearPhotos();
            activity.replyWidget.refreshPhotos();
        }
        else {
            Intent intent = new Intent();
            intent.setClass(activity, AddPhotosActivity.class);
            activity.startActivityForResult(intent, 0);
        }
    }
}
