/*
 * Phone number checks and display formatting; the validation itself is delegated to
 * InputValidator.
 */
package com.eltevio.dgc.util.text;

import selnotia.util.InputValidator;

/** 手机号码的检查和显示 */
public class ValidateUtil {

    public static boolean isPhoneNumber(String phone) {
        return InputValidator.isValidPhone(phone);
    }

    /** 显示用：138 0013 8000 */
    public static String formatPhone(String phone) {
        // Any input that is not exactly 11 characters, null included, is returned unchanged.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        // Splits the number 3-4-4: substring(0,3), (3,7) and (7), joined by spaces.
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }
}
