/*
 * Maps the active network to a code: -1 when there is none or it is not connected, 2 for wifi, 1
 * for any other connected type.
 */
package selnotia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前联网方式。
 */
public class NetworkUtil {

    /** -1 没有联网，1 手机网络，2 wifi */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Every type other than wifi, ethernet included, reports 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }

    /** 同 getNetworkType：-1 表示没有联网 */
    public static int getNetworkState(Context context) {
        return getNetworkType(context);
    }
}
