/*
 * Click handler that first resets the ShopServiceActivity's service list and then asks it to load
 * services again.
 */
package selnotia.basic;

import android.view.View;
import android.view.View.OnClickListener;

class ShopServiceConfirmListener implements OnClickListener{

    final ShopServiceActivity activity;

    ShopServiceConfirmListener(ShopServiceActivity activity){
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {

        activity.resetServiceList();
		activity.loadServices();
    }
}
