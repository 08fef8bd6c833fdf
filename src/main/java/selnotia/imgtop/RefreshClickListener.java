package selnotia.imgtop;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final HuashuoSettingActivity activity;
    
    RefreshClickListener(HuashuoSettingActivity act)
    {
        activity = act;
    }
    @Override
    public void onClick(View v) {
        activity.refreshUserInfo();
    }
}
