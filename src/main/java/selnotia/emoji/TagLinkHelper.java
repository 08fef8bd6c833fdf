/*
 * Decorates a TextView's text with clickable image tags and hands portal and voice tags to their
 * parsers. bind copies the current text, puts an image span and a click span on each [img:id]
 * match, lets PortalParser add its spans, and writes the text back only if either changed it.
 * Voice tags are parsed last, on the view itself. A set of views already being bound stops setText
 * from starting a nested bind. Each image drawable starts empty and redraws the view when its
 * bitmap arrives.
 */
package selnotia.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.selnotia.imagecache.CutImageLoader;
import com.selnotia.imagecache.ImageCallback;

import selnotia.imageparser.PortalParser;
import selnotia.imageparser.YyTagParser;
import selnotia.imgtop.R;
import selnotia.util.ScreenUtil;
import selnotia.widget.PhotoViewDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字里的标记：[img:id] 显示图片（点击全屏查看，可翻到同一段文字里的其它图片），
 * 传送门交给 PortalParser，语音标签 [yy:id:时长] 交给 YyTagParser。
 */
class TagLinkHelper implements TextViewHooks.LinkHelper {

    /**
     * \w+ allows letters, digits and underscore: "[img:ab12]" gives the id "ab12".
     */
    static final Pattern IMG_PATTERN = Pattern.compile("\\[img:(\\w+)\\]");

    final CutImageLoader imageLoader;
    final YyTagParser yyParser;
    /**
     * Views that are inside bind right now; it guards against re-entry, not against binding the
     * same view twice in a row.
     */
    final Set<TextView> binding = new HashSet<TextView>();

    TagLinkHelper(Context context) {
        // Loads images cut to 200 by 200.
        imageLoader = new CutImageLoader(context, 200, 200);
        yyParser = new YyTagParser(context);
    }

    @Override
    public void bind(TextView view) {
        if (!binding.add(view)) {
            return;     // 下面的 setText 又回到这里
        }
        try {
            // Works on a copy of the text, so spans are built off-screen and applied with a single
            // setText.
            SpannableStringBuilder text = new SpannableStringBuilder(view.getText());
            boolean images = bindImages(view, text);
            // PortalParser is called first so it always runs; with images first, || would skip it
            // whenever images were found.
            if (PortalParser.apply(view, text) || images) {
                view.setMovementMethod(LinkMovementMethod.getInstance());
                view.setText(text);
            }
            // Voice tags are parsed after setText, working on the view rather than on the copy.
            if (text.toString().contains("[yy:")) {
                yyParser.parse(view);
            }
        } finally {
            // finally removes the view even if parsing throws; otherwise every later bind of this
            // view would return early.
            binding.remove(view);
        }
    }

    @Override
    public void refresh(TextView view) {
        bind(view);
    }

    boolean bindImages(TextView view, SpannableStringBuilder text) {
        List<String> ids = new ArrayList<String>();
        Matcher matcher = IMG_PATTERN.matcher(text);
        while (matcher.find()) {
            ids.add(matcher.group(1));
        }
        // One urls array is shared by all click spans of this text, so the viewer can page through
        // every image in it.
        String[] urls = ids.toArray(new String[ids.size()]);
        // Images show at 100 dp, converted to pixels for this screen.
        int size = ScreenUtil.toPixels(view.getContext(), 100);
        // reset scans the same text again, so i in the second pass matches each id's position in
        // urls.
        matcher.reset();
        for (int i = 0; matcher.find(); i++) {
            // Old spans on the tag are removed first so binding the same text again does not stack
            // images.
            for (Object old : text.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                text.removeSpan(old);
            }
            for (Object old : text.getSpans(matcher.start(), matcher.end(), ImageClickSpan.class)) {
                text.removeSpan(old);
            }
            ImageDrawable drawable = new ImageDrawable(view, size);
            text.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ImageClickSpan(urls, i), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Whatever loadCutImage returns is drawn right away; a later onImageLoaded call
            // replaces it.
            drawable.bitmap = imageLoader.loadCutImage(urls[i], drawable);
        }
        // True when at least one image tag was found.
        return urls.length > 0;
    }

    /** 图片下载完之前显示默认图，下载完换上并重画文字 */
    static class ImageDrawable extends Drawable implements ImageCallback {
        final TextView view;
        Bitmap bitmap;

        ImageDrawable(TextView view, int size) {
            this.view = view;
            // Fixed square bounds let the ImageSpan reserve its space before any bitmap exists.
            setBounds(0, 0, size, size);
        }

        @Override
        public void onImageLoaded(Bitmap bmp) {
            bitmap = bmp;
            // invalidate makes the TextView redraw, which draws the span with the new bitmap.
            view.invalidate();
        }

        @Override
        public void draw(Canvas canvas) {
            // A null or recycled bitmap draws nothing, leaving the reserved square blank.
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, getBounds(), null);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the span may draw nothing or a bitmap with
            // transparency.
            return PixelFormat.TRANSLUCENT;
        }
    }

    static class ImageClickSpan extends ClickableSpan {
        final String[] urls;
        final int index;

        ImageClickSpan(String[] urls, int index) {
            this.urls = urls;
            this.index = index;
        }

        @Override
        public void onClick(View widget) {
            // Opens the photo viewer at this tag's index within all images of the same text.
            new PhotoViewDialog(widget.getContext(), R.style.CustomProgressDialog).show(urls, index);
        }
    }
}
