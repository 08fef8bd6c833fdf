/*
 * Runs when the large image arrives: it stores the bitmap on the owner, shows it on the touch view
 * inside a BitmapHolderDrawable, swaps the loading area for the image, clears the loading flag and
 * notifies the optional listener.
 */
package selnotia.widget;

import android.graphics.Bitmap;
import android.view.View;

import com.selnotia.imagecache.BitmapHolderDrawable;
import com.selnotia.imagecache.ImageCallback;

/** 大图下载完：换上，收起加载中 */
class ImageViewLoadCallback implements ImageCallback {
    final ImageViewLayout owner;

    ImageViewLoadCallback(ImageViewLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onImageLoaded(Bitmap bmp) {
        owner.bitmap = bmp;
        owner.touchImage.setImageDrawable(new BitmapHolderDrawable(bmp));
        owner.touchImage.setVisibility(View.VISIBLE);
        owner.loadingArea.setVisibility(View.GONE);
        owner.loading = false;
        // The listener is told last, when the views already show the image.
        if (owner.loadListener != null) {
            owner.loadListener.onImageLoaded();
        }
    }
}
