// Stand-in for ShareSDK's WeChat handler (cn.sharesdk.*), which no registry serves: the activity that
// WeChat starts as <package>.wxapi.WXEntryActivity. It reads WeChat's request from the intent
// (_wxapi_command_type 3: WeChat asks the app for a message, 4: WeChat shows the app's message, with
// _wxappextendobject_extInfo) and hands it to the app's subclass, then closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    public static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        WXMediaMessage msg = new WXMediaMessage();
        if (intent.hasExtra("_wxappextendobject_extInfo")) {
            WXAppExtendObject extendObject = new WXAppExtendObject();
            extendObject.extInfo = intent.getStringExtra("_wxappextendobject_extInfo");
            msg.mediaObject = extendObject;
        }
        int command = intent.getIntExtra("_wxapi_command_type", 0);
        if (command == COMMAND_GETMESSAGE_FROM_WX) {
            onGetMessageFromWXReq(msg);
        } else if (command == COMMAND_SHOWMESSAGE_FROM_WX) {
            onShowMessageFromWXReq(msg);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
