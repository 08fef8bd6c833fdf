/*
 * Runnable that applies a finished service load: it parses the stored listResult, refreshes the
 * list and hides the loading view. isLoading is cleared last, after the screen is updated.
 */
package selnotia.basic;

import android.view.View;

class ShopServiceLoadRunnable implements Runnable{

    final ShopServiceActivity activity;

    ShopServiceLoadRunnable(ShopServiceActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.parseServices( activity.listResult );
        activity.updateServiceList();
        activity.loadingView.setVisibility(View.GONE);
        
        activity.isLoading = false;
    }

}
