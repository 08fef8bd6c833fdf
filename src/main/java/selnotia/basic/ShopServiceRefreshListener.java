/*
 * Click handler for the refresh control that asks the ShopServiceActivity to load services again
 * without resetting the list first.
 */
package selnotia.basic;

import android.view.View;
import android.view.View.OnClickListener;

class ShopServiceRefreshListener implements OnClickListener{

    final ShopServiceActivity activity;

    ShopServiceRefreshListener(ShopServiceActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadServices();
    }
}
