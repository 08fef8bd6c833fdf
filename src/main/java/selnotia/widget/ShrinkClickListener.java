/*
 * Click handler that calls the owning ImageViewLayout's zoomOut.
 */
package selnotia.widget;

import android.view.View;

/** 缩小图片 */
class ShrinkClickListener implements View.OnClickListener {
    final ImageViewLayout owner;

    ShrinkClickListener(ImageViewLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.zoomOut();
    }
}
