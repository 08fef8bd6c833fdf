package selnotia.imgtop;

import android.view.View;

import selnotia.util.BackgroundTask;
import selnotia.widget.LoadingPopup;

class ClearAudioCacheClickListener implements View.OnClickListener {
    final HuashuoSettingActivity activity;
    final LoadingPopup dialog;
    
    ClearAudioCacheClickListener(HuashuoSettingActivity act, LoadingPopup dialog)
    {
        activity = act;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        (new BackgroundTask(new ClearAudioCacheTask(this))).start();
    }
}
