/*
 * Turns emoji tags like [f012] in text into inline images sized from the font size. The
 * constructor loads tag titles from a string array, pairs each with the drawable id at the same
 * index of EmojiInputLayout.emojiImgs, and compiles the tag pattern. replaceEmojis then gives
 * every matched tag that has a mapped image both an image span and a click span.
 */
package selnotia.imageparser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import selnotia.imgtop.R;
import selnotia.widget.EmojiInputLayout;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiParser {

  private Context context;
  public static String logTag = "EmojiParser-TAG";

  public EmojiParser(Context context) {
    this.context = context;
    titles = context.getResources().getStringArray(R.array.emoji_titles);
    emojiIdMap = buildEmojiMap();
    pattern = compileEmojiPattern();
  }

  public static double scale = 1.8;
  public HashMap<String, Integer> emojiIdMap;
  private Pattern pattern;
  private String[] titles;

  private HashMap<String, Integer> buildEmojiMap() {
    HashMap<String, Integer> map = new HashMap<String, Integer>(
        titles.length);

    for (int i = 0; i < titles.length; ++i) {
      try {
        // An index past the end of emojiImgs throws inside the try, so extra titles are skipped
        // instead of failing construction.
        int id = EmojiInputLayout.emojiImgs[i];
        map.put(titles[i], id);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return map;
  }

  // 匹配形如[f000]的表情标记
  private Pattern compileEmojiPattern() {
    new StringBuilder(titles.length * 10);
    
    // The first digit is limited to 0 or 1, so only [f000] through [f199] match.
    return Pattern.compile("\\[f[0-1][0-9][0-9]\\]");
  }

  // 将文本中的表情标记替换为对应大小的图片
  public CharSequence replaceEmojis(CharSequence text,
      int fontSize) {
    // Image side in pixels, rounded: font size 20 gives 20 * 1.8 + 0.5 = 36.5, cast to 36.
    int textSize = (int) (fontSize * scale + .5D);

    SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
        text);
    Matcher matcher = pattern.matcher(text);
    while (matcher != null && matcher.find()){
      String tempStr = matcher.group();
      // The brackets are stripped, so the title lookup uses only the text between them; tags with
      // no mapped title stay as plain text.
      String groupName = tempStr.substring(1, tempStr.length()-1);

      Integer iconIdObj = emojiIdMap.get(groupName);
      if(iconIdObj == null)
        continue;
      
        int iconID = iconIdObj.intValue();
        Drawable drawable = context.getResources().getDrawable(iconID);
        drawable.setBounds(0, 0, textSize, textSize);
        // Both spans cover the same range, so the tag's characters are drawn as the image and also
        // carry an EmojiClickSpan built with this parser.
        spanBuilder.setSpan(new ImageSpan(drawable), matcher.start(),
            matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new EmojiClickSpan(this), matcher.start(),
            matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return spanBuilder;
  }
}
