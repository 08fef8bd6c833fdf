package selnotia.imgtop;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserLoginActivity;

class LoginClickListener implements View.OnClickListener {
    final HuashuoSettingActivity activity;
    
    LoginClickListener(HuashuoSettingActivity act)
    {
        activity = act;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, UserLoginActivity.class);
        activity.startActivity(intent);
    }
}
