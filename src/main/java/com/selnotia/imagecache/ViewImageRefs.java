/*
 * Tracks which views show which image keys in two maps kept in step: key lists per view and view
 * lists per key. addRef records a pairing. recycleViewImages drops a view's pairings and asks the
 * registered ImageRecycler to free each key whose last view is gone, counting the successful
 * recycles.
 */
package com.selnotia.imagecache;

import android.view.View;

import selnotia.imgtop.MenuState;
import selnotia.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewImageRefs
{
	public String tag = "Img2ViewRefCache-TAG";

	protected HashMap<View, ArrayList<String>> imageKeysByView = 
		new HashMap<View, ArrayList<String>>();

	protected HashMap<String, ArrayList<View>> viewsByImageKey = 
		new HashMap<String, ArrayList<View>>();
	
	protected ImageRecycler recycler = null;
	
	public interface ImageRecycler {
		boolean recycleImage(String imgKey);
	};
	
	public synchronized boolean addRef(String imgKey, View v)
	{
		if (MenuState.menuFlag) Logger.log(tag, "into refImgAndView!");
		
		if (imgKey == null || v == null)
			return false;
		
		ArrayList<String> imgKeys = imageKeysByView.get(v);
		if (imgKeys == null) {
			imgKeys = new ArrayList<String>();
		}
		imgKeys.add(imgKey);
		imageKeysByView.put(v, imgKeys);
		
		ArrayList<View> views = viewsByImageKey.get(imgKey);
		if (views == null) {
			views = new ArrayList<View>();
		}
		views.add(v);
		viewsByImageKey.put(imgKey, views);
		
		if (MenuState.menuFlag) Logger.log(tag, "add " + imgKey + " ref view success!\n" + 
				"strs-size:" + imgKeys.size() + " views:" + views.size());
		
		return true;
	}
	
	public synchronized int recycleViewImages(View v)
	{
		int cnts=0; 
		
		ArrayList<String> imgKeys = imageKeysByView.remove(v);
		
		if (imgKeys != null) {
			for (int i=0; i<imgKeys.size(); i++) {
				// Duplicates count: a key added twice for one view holds that view twice, so the
				// first removeRef call removes one copy and returns false, and the second empties
				// the list and returns true.
				if (removeRef(imgKeys.get(i), v)) {
					if (recycler != null && recycler.recycleImage(imgKeys.get(i))) {
						cnts++;					
					}
				}
			}
		}
		
		if (MenuState.menuFlag) Logger.log(tag, "recycleViewImgs:" + cnts);
		
		return cnts;
	}
	
	protected synchronized boolean removeRef(String imgKey, View v)
	{
		ArrayList<View> views = viewsByImageKey.get(imgKey);
		// A key with no tracked views is treated as unused, so true is returned and its image may
		// be recycled.
		if (views == null || views.size() == 0) {
			viewsByImageKey.remove(imgKey);
			return true;
		}
		
		views.remove(v);
		if (views.size() == 0) {
			viewsByImageKey.remove(imgKey);
			return true;
		}
		
		return false;
	}
	
	public void setRecycler(ImageRecycler r) 
	{
		recycler = r;
	}
}
