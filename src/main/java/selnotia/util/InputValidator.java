/*
 * Format checks on account input; each returns false for null instead of throwing.
 */
package selnotia.util;

/** 帐号输入的格式检查 */
public class InputValidator {

    /** 11 位手机号码，1 开头 */
    public static boolean isValidPhone(String phone) {
        // matches must fit the whole string, so any extra characters before or after fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /** 称呼：1 到 20 个字符，不含空白 */
    public static boolean isValidName(String name) {
        // Length counts UTF-16 chars, so a character outside the basic plane counts as two.
        return name != null && name.length() >= 1 && name.length() <= 20 && !name.matches(".*\\s.*");
    }

    /** 密码：6 到 20 个字符，不含空白 */
    public static boolean isValidPassword(String pwd) {
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 20 && !pwd.matches(".*\\s.*");
    }
}
