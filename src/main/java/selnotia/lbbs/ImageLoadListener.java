package selnotia.lbbs;

import android.graphics.Bitmap;
import android.view.View;

import com.ixmerel.tools.bitmap.callback.FailReason;
import com.ixmerel.tools.bitmap.callback.ImageLoadingListener;
import com.ixmerel.tools.bitmap.config.ImageInfo;

import selnotia.imgtop.R;

class ImageLoadListener extends ImageLoadingListener {
    final LbbsPostViewActivity activity;

    ImageLoadListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onImageLoaded(View view, String imageUri, Bitmap loadedBitmap,
			ImageInfo imageInfo, FailReason reason) {
		view.setBackgroundResource(R.color.white);
		super.onImageLoaded(view, imageUri, loadedBitmap, imageInfo, reason);

		activity.bitmaps.add(loadedBitmap);
	}
}
