/*
 * Dialog button handler that asks the server to drop the current shop from the user's collected
 * shops. It builds the endpoint from the activity's server URL table and posts the shop id and
 * phone id as JSON. A CancelCollectCallback holding this listener gets the reply.
 */
package selnotia.basic;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import selnotia.http.HttpAsyncClient;
import selnotia.imgtop.R;
import selnotia.util.Logger;

class CancelCollectListener implements OnClickListener{

    final ShopInfoActivity activity;

    CancelCollectListener(ShopInfoActivity activity){
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

        String url = activity.serverUrls.getUrl(R.string.cancel_collect_shop_url);

        Logger.log(ShopInfoActivity.TAG, "url:"+ url );

        HttpAsyncClient httpAsyncClient = new HttpAsyncClient( activity.dataStore);

        // The array alternates field names and values, so names and values must stay paired in
        // that order.
        httpAsyncClient.postJson(url, new CancelCollectCallback(this),
                new Object [] {
                        "shop_id", activity.shopId,
                        "phone_uid", activity.udid
                }
        );

    }
}
