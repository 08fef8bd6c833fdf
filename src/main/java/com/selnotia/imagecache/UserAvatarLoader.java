/*
 * Sets up a loader for avatars at 100 by 100 with a scaled, rounded default image cached under
 * "round_img:default-img"; loadAvatar delegates to loadImage.
 */
package com.selnotia.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

import selnotia.imgtop.R;
import selnotia.util.BitmapUtils;

public class UserAvatarLoader extends ImageLoader
{

	public UserAvatarLoader(Context context)
	{
		super(context);
		
		imageUrlTemplate = context.getString(R.string.user_tx_url);
		cacheKeyPrefix = "img_tx_100";
		// Set before loadResourceBitmap so the default image is sampled against 100 rather than
		// the base 120.
		reqWidth = 100;
		reqHeight = 100;
		
		defaultBitmap = loadResourceBitmap(R.drawable.nm);
		defaultBitmap = BitmapUtils.roundCorners(BitmapUtils.scale(defaultBitmap, reqWidth, reqHeight), roundRadius);
		cacheBitmap("round_img:default-img", defaultBitmap);
	}

	public Bitmap loadAvatar(String imgId, ImageCallback listener)
	{
		return super.loadImage(imgId, listener);
	}

}
