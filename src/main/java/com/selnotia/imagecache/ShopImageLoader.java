/*
 * Configures the base loader for shop images with the shop URL template and the "img_wh32" prefix,
 * matching the base defaults; loadShopImage just delegates to loadImage.
 */
package com.selnotia.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

import selnotia.imgtop.R;

public class ShopImageLoader extends ImageLoader
{
	public ShopImageLoader(Context context)
	{
		super(context);
		
		imageUrlTemplate = context.getResources().getString(R.string.shop_show_img_url);
		cacheKeyPrefix = "img_wh32";
		
		defaultBitmap = loadResourceBitmap(R.drawable.shop_service_g_1);
	}
	
	public Bitmap loadShopImage(String imgId, ImageCallback listener)
	{
		return super.loadImage(imgId, listener);
	}

}
