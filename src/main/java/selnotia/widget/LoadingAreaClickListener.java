/*
 * Click handler for an image's loading area that starts the image load again.
 */
package selnotia.widget;

import android.view.View;

/** 点加载区：重新加载图片 */
class LoadingAreaClickListener implements View.OnClickListener {
    final ImageViewLayout owner;

    LoadingAreaClickListener(ImageViewLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Reset before the call, in this order, so loadImage runs with loading already false.
        owner.loading = false;
        owner.loadImage();
    }
}
