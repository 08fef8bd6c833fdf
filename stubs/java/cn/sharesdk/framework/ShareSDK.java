// Stand-in for ShareSDK (cn.sharesdk.*), which no registry serves: nothing to initialise here.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context, String appKey) {
    }
}
