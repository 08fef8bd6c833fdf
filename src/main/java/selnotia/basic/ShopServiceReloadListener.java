/*
 * Click handler that calls the ShopServiceActivity's loadServices, doing the same as the refresh
 * listener and leaving the current list unreset.
 */
package selnotia.basic;

import android.view.View;
import android.view.View.OnClickListener;

class ShopServiceReloadListener implements OnClickListener{

    final ShopServiceActivity activity;

    ShopServiceReloadListener(ShopServiceActivity activity){
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        activity.loadServices();
    }
}
