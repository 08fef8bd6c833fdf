/*
 * View click handler that only asks the shop info activity to show its cancel-collect dialog.
 */
package selnotia.basic;

import android.view.View;
import android.view.View.OnClickListener;

class ShopInfoClickListener implements OnClickListener {

    final ShopInfoActivity activity;

    ShopInfoClickListener(ShopInfoActivity activity){
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        activity.showCancelCollectDialog();
    }
}
