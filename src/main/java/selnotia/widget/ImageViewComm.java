package selnotia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selnotia.imagecache.ImageCallback;
import com.selnotia.imagecache.ShopImageLoader;

/**
 * 按图片 id 显示服务器上的图片（商家 logo、商品图）：先显示已缓存的或默认的，下载好后换上。
 */
public class ImageViewComm extends ImageView implements ImageCallback {

	Context context = null;
	String imageId = null;
	ShopImageLoader loader = null;

	public ImageViewComm(Context context) {
		super(context);
		this.context = context;
	}

	public ImageViewComm(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * @param round 是否显示成圆角
	 */
	public void loadImage(String imgId, boolean round) {
		imageId = imgId;
		if (loader == null) {
			loader = new ShopImageLoader(context);
		}
		Bitmap bmp = round ? loader.loadRoundImage(imgId, this) : loader.loadShopImage(imgId, this);
		if (bmp != null) {
			setImageBitmap(bmp);
		}
	}

	@Override
	public void onImageLoaded(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			setImageBitmap(bitmap);
		}
	}
}
