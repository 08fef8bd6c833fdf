/*
 * Great-circle distance by the haversine formula on a sphere with a radius of 6,371,000 metres.
 */
package selnotia.util;

/** 经纬度的计算 */
public class GeoUtil {

    /** 两个经纬度（度）之间的距离，单位米 */
    public static double distance(double lng1, double lat1, double lng2, double lat2) {
        // Argument order is longitude before latitude for each point; swapping them gives a wrong
        // distance with no error.
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
