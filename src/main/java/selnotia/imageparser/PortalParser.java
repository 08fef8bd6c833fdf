/*
 * Finds portal markers. parse fills a PortalInfo from the first marker in a string, while apply
 * rewrites every marker in editable text into a visible label covered by a clickable span.
 */
package selnotia.imageparser;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import selnotia.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 传送门标记 [cs:页面:参数]。页面是应用页面的编号（CSInnerPage），或内容的类别 post、circle、shop；
 * 参数是以 "." 分开的几段：第一段是标题，最后一段是所指内容的 id（PortalInfo.url）。
 * 例：[cs:post:周末去哪儿玩.501]、[cs:117:他的话说.小李.9001]。
 */
public class PortalParser {

    /**
     * Group 1, the page, cannot contain ':' or ']'; group 2, the parameter, runs up to the first
     * ']'.
     */
    static final Pattern PATTERN = Pattern.compile("\\[cs:([^:\\]]+):([^\\]]+)\\]");

    static final BaseInnerPage innerPage = new CSInnerPage();
    static final BaseInnerPage contentPage = new BaseInnerPage();

    /** 解析一个传送门；text 里没有传送门时返回 false */
    public static boolean parse(String text, PortalInfo info) {
        Matcher matcher = PATTERN.matcher(text == null ? "" : text);
        if (!matcher.find()) {
            return false;
        }
        fill(matcher, info);
        return true;
    }

    static void fill(Matcher matcher, PortalInfo info) {
        info.pageId = matcher.group(1);
        info.param = matcher.group(2);
        // For "他的话说.小李.9001" this gives url "9001" and source "9001:他的话说". A parameter with no
        // dots serves as both title and id.
        String[] parts = info.param.split("\\.");
        info.url = parts[parts.length - 1];
        info.source = info.url + ":" + parts[0];
    }

    /** 把 text 里的传送门换成 【类别:标题】，点击时打开它指向的页面或内容；有传送门时返回 true */
    public static boolean apply(TextView view, SpannableStringBuilder text) {
        boolean found = false;
        Matcher matcher = PATTERN.matcher(text);
        while (matcher.find()) {
            PortalInfo info = new PortalInfo();
            fill(matcher, info);
            // Numeric page ids use the app-page prototype and others use the content prototype;
            // both prototypes are shared statics.
            BaseInnerPage prototype = StringUtils.isNumeric(info.pageId) ? innerPage : contentPage;
            int start = matcher.start();
            // The label needs the span's own getPageName, so the span is created with end equal to
            // start. For "[cs:post:周末去哪儿玩.501]" at 0, the label "【帖子:周末去哪儿玩】" is 11 characters,
            // giving a span of 0..11.
            BaseInnerPage page = prototype.createPage(view, info, start, start);
            String label = "【" + page.getPageName() + ":" + info.param.split("\\.")[0] + "】";
            page.end = start + label.length();
            text.replace(start, matcher.end(), label);
            text.setSpan(page, start, page.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The text has changed length, so matching restarts from the beginning. Replaced
            // labels no longer contain "[cs:" and cannot match again.
            matcher = PATTERN.matcher(text);
            found = true;
        }
        return found;
    }
}
