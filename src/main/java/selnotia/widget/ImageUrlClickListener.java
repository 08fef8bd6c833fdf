/*
 * On click, opens a PhotoViewDialog in the CustomProgressDialog style, showing the stored url as a
 * one-item array starting at index 0.
 */
package selnotia.widget;

import android.view.View;

import selnotia.imgtop.R;

class ImageUrlClickListener implements View.OnClickListener {

	final ImageViewComm view;
	final String url;
	
	ImageUrlClickListener(final ImageViewComm view,final String url){
		this.view=view;
		this.url=url;
	}
	@Override
	public void onClick(View selnotiaImgView) {
		new PhotoViewDialog(view.context, R.style.CustomProgressDialog).show(new String[]{url}, 0);
	}

}
