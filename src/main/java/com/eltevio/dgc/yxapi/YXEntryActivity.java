/*
 * Activity that receives Yixin share results; incoming messages are ignored because the callback
 * is empty.
 */
package com.eltevio.dgc.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

/**
 * 接收易信结果的Activity。
 */
public class YXEntryActivity extends YixinHandlerActivity {

    @Override
    public void onReceiveMessageFromYX(YXMessage message) {
    }


}
