// Stand-in for ShareSDK (cn.sharesdk.*), which no registry serves: a share platform by its name, and
// the content shared to it.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_SHARE = 9;

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void SSOSetting(boolean disable) {
    }

    @Override
    public String toString() {
        return name;
    }

    /** What is shared: each setter puts one field. */
    public static class ShareParams extends HashMap<String, Object> {

        public void setTitle(String title) {
            put("title", title);
        }

        public void setTitleUrl(String url) {
            put("titleUrl", url);
        }

        public void setText(String text) {
            put("text", text);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setSiteUrl(String url) {
            put("siteUrl", url);
        }

        public void setImageUrl(String url) {
            put("imageUrl", url);
        }

        public void setImageData(Bitmap image) {
            put("imageData", image);
        }

        public void setShareType(int type) {
            put("shareType", type);
        }
    }
}
