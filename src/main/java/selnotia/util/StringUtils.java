/*
 * Null-tolerant string checks plus formatters for sizes, decimals and distances; every check
 * returns false on null instead of throwing.
 */
package selnotia.util;

/** 字符串小工具 */
public class StringUtils {

    /** 不为 null 且含非空白字符 */
    public static boolean hasText(String s) {
        return s != null && s.trim().length() > 0;
    }

    /** 依次追加到 sb，返回 sb */
    public static StringBuffer append(StringBuffer sb, String... parts) {
        for (String part : parts) {
            sb.append(part);
        }
        return sb;
    }

    /** 不为 null 且不是空串 */
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /** 服务器给的 id（用户、图片、店铺…）：非空，且不是表示“没有”的 "0" 或 "null" */
    public static boolean isValidId(String id) {
        // Only the exact texts "0" and "null" are rejected; "00" or a blank string still pass.
        return isNotEmpty(id) && !id.equals("0") && !id.equals("null");
    }

    /** 字节数写成 B/KB/MB，保留一位小数 */
    public static String formatSize(int bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        // E.g. 1536 bytes gives 1.5KB and 1048576 gives 1.0MB; the decimal mark follows the
        // default locale.
        if (bytes < 1024 * 1024) {
            return String.format("%.1fKB", bytes / 1024.0);
        }
        return String.format("%.1fMB", bytes / (1024.0 * 1024));
    }

    /** 能按数字读的字符串（经纬度、id 等） */
    public static boolean isNumeric(String s) {
        if (s == null) {
            return false;
        }
        try {
            // Anything Double.parseDouble accepts counts, including NaN, Infinity and exponents
            // such as 1e3.
            Double.parseDouble(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** 四舍五入保留 digits 位小数 */
    public static double formatDouble(double value, int digits) {
        // BigDecimal.valueOf starts from the double's shortest text, so 2.675 with two digits
        // rounds up to 2.68.
        return java.math.BigDecimal.valueOf(value).setScale(digits, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    /** 全是数字（帐号、编号） */
    public static boolean isDigits(String s) {
        return s != null && s.matches("\\d+");
    }

    /** 距离（米）写成 "850米" 或 "1.2公里" */
    public static String formatDistance(int meters) {
        // Kilometres take one decimal with HALF_UP rounding, e.g. 1249 gives 1.2公里 and 1250 gives
        // 1.3公里.
        return meters < 1000 ? meters + "米" : formatDouble(meters / 1000.0, 1) + "公里";
    }
}
