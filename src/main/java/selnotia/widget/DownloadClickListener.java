/*
 * Walks up the parent chain from the owner to an ImageListViewLayout and asks it to save its
 * current image; with no such ancestor the click does nothing.
 */
package selnotia.widget;

import android.view.View;
import android.view.ViewParent;

/** 保存：把这一页的图片存到图片文件夹（由所在的 ImageListViewLayout 保存当前页） */
class DownloadClickListener implements View.OnClickListener {
    final ImageViewLayout owner;

    DownloadClickListener(ImageViewLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        for (ViewParent p = owner.getParent(); p != null; p = p.getParent()) {
            if (p instanceof ImageListViewLayout) {
                ((ImageListViewLayout) p).saveImageToSdcard();
                // Stops at the first match, which is the innermost ImageListViewLayout.
                return;
            }
        }
    }
}
