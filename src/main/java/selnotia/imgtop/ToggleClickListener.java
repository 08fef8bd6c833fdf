/*
 * Flips network image loading by reading the image loader's current setting and passing its
 * opposite to setPhoneDownImg.
 */
package selnotia.imgtop;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {

    final HuashuoSettingActivity activity;

    ToggleClickListener(HuashuoSettingActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean enabled = activity.imageLoader.isNetworkLoadEnabled();
        // Example: enabled true leads to setPhoneDownImg(false).
        activity.setPhoneDownImg(!enabled);

    }//onClick  

}//class
