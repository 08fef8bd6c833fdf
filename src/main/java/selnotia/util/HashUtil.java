/*
 * Hashes text as UTF-8 with MD5 into lowercase hex, two digits per byte, 32 characters in all.
 */
package selnotia.util;

import java.security.MessageDigest;

/** 摘要：密码和签名都以 MD5 的 32 位小写十六进制发送 */
public class HashUtil {

    public static String hash(String text) {
        try {
            // null is hashed like an empty string.
            byte[] digest = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // A missing MD5 or UTF-8 support comes out as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
