/*
 * Click handler for the image cache row: it shows the settings activity's clear-image-cache dialog
 * and calls FileUtil.deleteCache on PathUtil's cache path.
 */
package selnotia.imgtop;

import android.view.View;

class ClearImageCacheAreaListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;
	ClearImageCacheAreaListener(HuashuoSettingActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
        activity.showClearImageCacheDialog();
        com.eltevio.dgc.util.FileUtil.deleteCache(com.eltevio.dgc.util.PathUtil.getCachePath());
	}
}
