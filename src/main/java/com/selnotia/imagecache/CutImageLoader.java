/*
 * Sets up the shared loader for one fixed cut size. Each constructor stores width and height both
 * as the cut size used in download URLs and as the decode target, then derives a per-size cache
 * prefix. loadCutImage simply delegates to loadImage.
 */
package com.selnotia.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

import selnotia.imgtop.R;

/**
 *用于加载img-cut-svr提供的服务
 *
 **/
public class CutImageLoader extends ImageLoader{

	
	public CutImageLoader(Context context, int width, int height) {
		super(context);
		
		imageUrlTemplate = context.getResources().getString(R.string.comm_cut_img_url);
		
		cutWidth = width;
		cutHeight = height;
		
		reqHeight = cutHeight;
		reqWidth = cutWidth;

		// For 200 by 150 this yields "img_200_150", so each size passes its own prefix to the
		// storage lookups.
		cacheKeyPrefix = "img_" + width + "_" + height;
		
		defaultBitmap = loadResourceBitmap(R.drawable.shop_service_g_1);
	}
	
	public CutImageLoader(Context context, int width, int height, boolean registUtil) {
		super(context, registUtil);
		
		imageUrlTemplate = context.getResources().getString(R.string.comm_cut_img_url);
		
		cutWidth = width;
		cutHeight = height;
		
		reqHeight = cutHeight;
		reqWidth = cutWidth;

		cacheKeyPrefix = "img_" + width + "_" + height;
		
		defaultBitmap = loadResourceBitmap(R.drawable.shop_service_g_1);
	}
	
	public Bitmap loadCutImage(String imgUrl, ImageCallback listener){
		return super.loadImage(imgUrl, listener);
	}
	
	public Context getContext(){
		return context;
	}

}
