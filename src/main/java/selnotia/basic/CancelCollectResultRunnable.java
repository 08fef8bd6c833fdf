/*
 * Runnable that lets the shop info activity apply a cancel-collect result, clearing its busy flag
 * only after the result is handled.
 */
package selnotia.basic;

class CancelCollectResultRunnable implements Runnable{

    final ShopInfoActivity activity;

    CancelCollectResultRunnable(ShopInfoActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handleCancelCollectResult();

        activity.busy = false;
    }
}
