/*
 * Image-cache callback that draws a downloaded shop logo on the owner's logo view and then passes
 * the same bitmap to the owner's logo callback.
 */
package selnotia.widget;

import android.graphics.Bitmap;

import com.selnotia.imagecache.BitmapHolderDrawable;
import com.selnotia.imagecache.ImageCallback;

/** 商家标志下载完：显示，并告诉设置了回调的一方 */
class LogoImageCallback implements ImageCallback {
    final ShopInfoLayout owner;

    LogoImageCallback(ShopInfoLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onImageLoaded(Bitmap bmp) {
        owner.logoView.setBackgroundDrawable(new BitmapHolderDrawable(bmp));
        // logoCallback is optional; when it is null, the logo is only displayed.
        if (owner.logoCallback != null) {
            owner.logoCallback.onLogoLoaded(bmp);
        }
    }
}
