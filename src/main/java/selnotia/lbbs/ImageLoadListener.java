/*
 * Image-load callback that sets a white background on the target view and lets the base callback
 * finish the display. It then keeps the loaded bitmap in the activity's bitmaps list.
 */
package selnotia.lbbs;

import android.graphics.Bitmap;
import android.view.View;

import com.ixmerel.tools.bitmap.callback.LoadCallback;
import com.ixmerel.tools.bitmap.callback.LoadSource;
import com.ixmerel.tools.bitmap.config.DisplayConfig;

import selnotia.imgtop.R;

class ImageLoadListener extends LoadCallback {
    final LbbsPostViewActivity activity;

    ImageLoadListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onLoadCompleted(View view, String imageUri, Bitmap loadedBitmap,
			DisplayConfig config, LoadSource source) {
		view.setBackgroundResource(R.color.white);
		super.onLoadCompleted(view, imageUri, loadedBitmap, config, source);

		// ShareCustomizer takes the first entry of this list as share image data, so load order
		// decides which image is shared.
		activity.bitmaps.add(loadedBitmap);
	}
}
