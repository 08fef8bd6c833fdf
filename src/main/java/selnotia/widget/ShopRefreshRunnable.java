/*
 * Runnable that binds the stored shop response on whatever thread runs it.
 */
package selnotia.widget;

/** 显示收到的商家资料 */
class ShopRefreshRunnable implements Runnable {
    final ShopInfoLayout owner;

    ShopRefreshRunnable(ShopInfoLayout owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.bindResponse();
    }
}
