/*
 * ImageView that fetches images by id through a CutImageLoader sized 500x500. It shows whatever
 * the loader returns at once and updates the image later from the callback. The loader is created
 * on the first loadImage call and reused for later ones.
 */
package selnotia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selnotia.imagecache.CutImageLoader;
import com.selnotia.imagecache.ImageCallback;

/** 显示一张服务器上的图片（按 id 下载、缓存）；可点时点击全屏查看 */
public class ImageViewComm extends ImageView {

    public Context context;
    CutImageLoader imageLoader;
    String imageId;

    public ImageViewComm(Context context) {
        this(context, null);
    }

    public ImageViewComm(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void loadImage(final String imgId, boolean clickable) {
        if (imageLoader == null) {
            imageLoader = new CutImageLoader(context, 500, 500);
        }
        imageId = imgId;
        // The value returned right away is shown first; the callback may replace it later.
        setImageBitmap(imageLoader.loadCutImage(imgId, new ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bmp) {
                // Ignores a late result for an earlier id after the view has been given another
                // image.
                if (imgId.equals(imageId)) {
                    setImageBitmap(bmp);
                }
            }
        }));
        // setClickable comes after the listener, because setOnClickListener makes the view
        // clickable even when clickable is false.
        setOnClickListener(clickable ? new ImageUrlClickListener(this, imgId) : null);
        setClickable(clickable);
    }
}
