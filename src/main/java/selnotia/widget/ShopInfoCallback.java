/*
 * HTTP callback for shop info.
 */
package selnotia.widget;

import org.json.JSONObject;

import selnotia.http.HttpCallback;

/** 商家资料的应答：交回主线程显示 */
class ShopInfoCallback implements HttpCallback {
    final ShopInfoLayout owner;

    ShopInfoCallback(ShopInfoLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(JSONObject json) {
        owner.response = json;
        // The response and the flag are set on the callback thread before the display task is
        // posted to the owner's handler.
        owner.loadingInfo = false;
        owner.handler.post(owner.onLoadShopTask);
    }
}
