package selnotia.imgtop;

import android.view.View;

class ClearImageCacheClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;
	ClearImageCacheClickListener(HuashuoSettingActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
        activity.showClearImageCacheDialog();
        com.eltevio.dgc.util.FileUtil.deleteCache(com.eltevio.dgc.util.PathUtil.getCachePath());
	}
}
