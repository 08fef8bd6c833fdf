/*
 * Thin accessors over android.os.Build constants; each call returns the static field directly,
 * with nothing cached or computed.
 */
package selnotia.util;

import android.os.Build;

/**
 * 设备信息，注册设备时发给服务器。
 */
public class DeviceInfo {

    /** 厂商 */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /** 机型 */
    public static String getModel() {
        return Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** 设备（工业设计）名 */
    public static String getModule() {
        return Build.DEVICE;
    }
}
