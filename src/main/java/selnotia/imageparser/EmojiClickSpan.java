/*
 * Span laid over an emoji whose onClick does nothing, so a tap on the emoji is consumed without
 * opening anything.
 */
package selnotia.imageparser;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 表情所在的一段：表情不是链接，保持原样显示，点到它时接下这次点击、什么也不打开。
 */
class EmojiClickSpan extends ClickableSpan {

    final EmojiParser parser;

    EmojiClickSpan(EmojiParser parser) {
        this.parser = parser;
    }

    @Override
    public void onClick(View widget) {
    }

    /**
     * Empty override skips ClickableSpan's default underline and link colour.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
    }
}
