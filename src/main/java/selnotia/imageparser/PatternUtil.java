/*
 * Builds and matches the inline media markers in post text; each pattern call compiles a new
 * Pattern.
 */
package selnotia.imageparser;

import java.util.regex.Pattern;

/**
 * 帖子文字里的媒体标记：图片 [img:图片id]，语音 [yy:语音id:时长]。
 */
public class PatternUtil {

    /** 图片的标记 */
    public static String toPattern(String imgId) {
        // Matches imagePattern only when imgId is 1 to 15 digits, e.g. "42" gives "[img:42]".
        return "[img:" + imgId + "]";
    }

    public static Pattern imagePattern() {
        return Pattern.compile("\\[img:[0-9]{1,15}\\]");
    }

    public static Pattern audioPattern() {
        return Pattern.compile("\\[yy:[0-9]{1,15}:[0-9]{1,15}\\]");
    }
}
