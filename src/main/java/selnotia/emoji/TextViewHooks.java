/*
 * Holds process-wide static hooks that a text view consults when its text is set: an emoji parser,
 * a text filter, a marker link helper and a style helper. The fields are plain statics, so a later
 * assignment replaces the hook for every reader.
 */
package selnotia.emoji;

import android.content.Context;
import android.widget.TextView;

import selnotia.imageparser.EmojiParser;

/**
 * CommTextView 设置文字时经过的处理：表情换成图片（emojiParser）、文字过滤（textFilter）、
 * 文字里的标记变成可点的内容（linkHelper：图片、传送门、语音）、样式（styleHelper）。
 * 没有设置的一项跳过；应用启动时 install 设置表情和标记两项。
 */
public class TextViewHooks {

    public interface TextFilter {
        CharSequence filter(TextView view, CharSequence text);
    }

    public interface LinkHelper {
        /** 文字设置之后处理其中的标记 */
        void bind(TextView view);

        /** 重新处理（如列表里的图片回收后再显示） */
        void refresh(TextView view);
    }

    public interface StyleHelper {
        void apply(TextView view);
    }

    public static EmojiParser emojiParser;
    public static TextFilter textFilter;
    public static LinkHelper linkHelper;
    public static StyleHelper styleHelper;

    /**
     * Fills only emojiParser and linkHelper. textFilter and styleHelper stay null until assigned
     * elsewhere, and calling this again replaces both instances.
     */
    public static void install(Context context) {
        emojiParser = new EmojiParser(context);
        linkHelper = new TagLinkHelper(context);
    }
}
