package com.eltevio.dgc.util.distance;

import selnotia.util.StringUtils;

/**
 * 距离的显示
 */
public class DistanceUtil {

    /** 服务器给的距离（米）写成 "850米" 或 "1.2公里"；不是数字时原样返回 */
    public static String format(String meters) {
        try {
            return StringUtils.formatDistance((int) Double.parseDouble(meters));
        } catch (RuntimeException e) {
            return meters;
        }
    }
}
