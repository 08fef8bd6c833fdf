/*
 * Builds a topic's share link and opens the ShareSDK share panel for a topic. getShareUrl derives
 * the page address from the post id plus an app string resource. share fills one OnekeyShare with
 * the title, the link and an optional image, then shows it. The same url serves as both the title
 * link and the content link.
 */
package com.eltevio.dgc.util;

import android.content.Context;

import com.eltevio.dgc.ImageUrls;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import selnotia.imgtop.R;

/**
 * 分享一个话题（ShareSDK 的分享面板）
 */
public class PostShareUtil {

    /** 话题的网页地址 */
    public static String getShareUrl(Context context, String postId) {
        // Both postId and the kind string are appended as they are, without URL encoding.
        return "http://m.forum.example/post_view.jsp?id=" + postId + "&k=" + context.getString(R.string.ibg_kind);
    }

    /**
     * @param platform 直接分享到的平台，null 时列出各平台
     * @param silent   不经面板直接分享
     * @param withImage 带上话题的图片
     * @param callback 分享的结果，可为 null
     */
    public static void share(Context context, String title, String url, String imgId, String platform, boolean silent,
                             boolean withImage, PlatformActionListener callback) {
        OnekeyShare oks = new OnekeyShare();
        oks.setCallback(callback);
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(title);
        // A null id or the id "0" means the topic has no image, so no image URL is set.
        if (withImage && imgId != null && !imgId.equals("0")) {
            // The image is requested at 500 by 500 from the comm_cut_img_url template.
            oks.setImageUrl(ImageUrls.getUrl(context, R.string.comm_cut_img_url, imgId, 500, 500));
        }
        oks.setUrl(url);
        oks.setSite(context.getString(R.string.app_name));
        oks.setSilent(silent);
        // When no platform is set, the choice stays with the share panel.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.show(context);
    }
}
