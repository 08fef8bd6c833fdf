/*
 * Dialog button handler that asks the server to add the current shop to the user's collected
 * shops. It posts the shop id and phone id as JSON, and a CollectShopCallback holding this
 * listener gets the reply.
 */
package selnotia.basic;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import selnotia.http.HttpAsyncClient;
import selnotia.imgtop.R;
import selnotia.util.Logger;

class CollectShopListener implements OnClickListener{

    final ShopInfoActivity activity;

    CollectShopListener(ShopInfoActivity activity){
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        String url = activity.serverUrls.getUrl(R.string.collect_shop_url);

        Logger.log(ShopInfoActivity.TAG, "url:"+ url );

        HttpAsyncClient httpAsyncClient = new HttpAsyncClient( activity.dataStore);

        // The trailing comma in the initializer is legal Java and adds no element, so the array
        // still holds two name-value pairs.
        httpAsyncClient.postJson(url, new CollectShopCallback(this),
                new Object [] {
                        "shop_id", activity.shopId,
                        "phone_uid", activity.udid,
                }
        );

    }
}
