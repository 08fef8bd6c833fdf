package selnotia.basic;

class ShopInfoRunnable implements Runnable{

    final ShopInfoActivity activity;

    ShopInfoRunnable(ShopInfoActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handleCancelCollectResult();

        activity.busy = false;
    }
}
