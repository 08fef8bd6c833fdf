package selnotia.imgtop;

import android.view.View;

import selnotia.util.BackgroundTask;
import selnotia.widget.LoadingPopup;

class ClearImageCacheClickListener implements View.OnClickListener {
    final HuashuoSettingActivity activity;
    final LoadingPopup dialog;
    
    ClearImageCacheClickListener(HuashuoSettingActivity act, LoadingPopup dialog)
    {
        activity = act;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        (new BackgroundTask(new ClearImageCacheTask(this))).start();
    }
}
