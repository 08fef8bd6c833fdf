/*
 * Turns a meter count held in a string into display text, or "" when the string is not numeric.
 */
package com.eltevio.dgc.util.distance;

import selnotia.util.StringUtils;

/**
 * 距离的显示：米数写成 "850米" 或 "1.2公里"，不是数时为空
 */
public class DistanceUtil {

    public static String format(String meters) {
        // The cast truncates the value, so "850.9" is formatted as 850 meters.
        return StringUtils.isNumeric(meters) ? StringUtils.formatDistance((int) Double.parseDouble(meters)) : "";
    }
}
