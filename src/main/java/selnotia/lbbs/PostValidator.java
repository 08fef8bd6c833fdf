/*
 * Both checks trim first and then require a length of 2: " a " and null fail. Length counts UTF-16
 * units.
 */
package selnotia.lbbs;

/**
 * 发帖、改帖的输入检查：标题和文字都要两个字符以上（首尾空白不算）。
 */
class PostValidator {

    static boolean isValidSubject(String subject) {
        return subject != null && subject.trim().length() >= 2;
    }

    static boolean isValidContent(String content) {
        return content != null && content.trim().length() >= 2;
    }
}
