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
}
