// Stand-in for ShareSDK's Yixin handler (cn.sharesdk.*), which no registry serves: the activity that
// Yixin starts as <package>.yxapi.YXEntryActivity. It hands Yixin's message to the app's subclass and
// closes.
package cn.sharesdk.yixin.utils;

import android.app.Activity;
import android.os.Bundle;

public class YixinHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onReceiveMessageFromYX(new YXMessage());
        finish();
    }

    public void onReceiveMessageFromYX(YXMessage msg) {
    }
}
