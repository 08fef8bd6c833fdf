/*
 * Click handler that opens the system wireless settings screen through the
 * android.settings.WIRELESS_SETTINGS intent action, started from the held activity.
 */
package selnotia.imgtop;

import android.content.Intent;
import android.view.View;

class OpenWirelessSettingsListener implements View.OnClickListener {
    final HuashuoSettingActivity activity;
    OpenWirelessSettingsListener(HuashuoSettingActivity activity){
        this.activity = activity;
    }

    public void onClick(View view){
        activity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
    }
}
