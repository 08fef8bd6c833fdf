/*
 * Click handler that passes each click on to the owning ImageViewLayout's zoomIn.
 */
package selnotia.widget;

import android.view.View;

/** 放大图片 */
class EnlargeClickListener implements View.OnClickListener {
    final ImageViewLayout owner;

    EnlargeClickListener(ImageViewLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.zoomIn();
    }
}
