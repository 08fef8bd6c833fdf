/*
 * Receives messages through the ShareSDK Yixin handler base and ignores them; the callback body is
 * empty.
 */
package selnotia.imgtop.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

public class YXEntryActivity extends YixinHandlerActivity {
   
    @Override
    public void onReceiveMessageFromYX(YXMessage msg){
    }
}
