// Stand-in for ShareSDK's OnekeyShare panel (cn.sharesdk.onekeyshare), which no registry serves and
// which would post to outside services: show() lists the platforms (or takes the one set); the chosen
// share is put together, handed to the customize callback and reported to the listener as done.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

    private static final String[] PLATFORMS = {WechatMoments.NAME, SinaWeibo.NAME, QZone.NAME, QQ.NAME, TencentWeibo.NAME};

    private final Platform.ShareParams params = new Platform.ShareParams();
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizer;
    private String platform;
    private boolean silent;
    private String logoLabel;
    private View.OnClickListener logoListener;

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizer) {
        this.customizer = customizer;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String url) {
        params.setTitleUrl(url);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setImageUrl(String url) {
        params.setImageUrl(url);
    }

    public void setImagePath(String path) {
        params.put("imagePath", path);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setVenueName(String name) {
        params.put("venueName", name);
    }

    public void setVenueDescription(String description) {
        params.put("venueDescription", description);
    }

    /** An extra item in the panel, handled by the app. */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        // This stub ignores the logo bitmap and keeps only the label and listener; the label
        // appears as a text item in a plain list.
        logoLabel = label;
        logoListener = listener;
    }

    public void show(Context context) {
        if (platform != null || silent) {
            share(platform != null ? platform : PLATFORMS[0]);
            return;
        }
        final String[] items = new String[logoLabel == null ? PLATFORMS.length : PLATFORMS.length + 1];
        System.arraycopy(PLATFORMS, 0, items, 0, PLATFORMS.length);
        if (logoLabel != null) {
            items[PLATFORMS.length] = logoLabel;
        }
        new AlertDialog.Builder(context).setTitle("分享到").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which < PLATFORMS.length) {
                    share(PLATFORMS[which]);
                } else {
                    logoListener.onClick(null);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel(new Platform(PLATFORMS[0]), Platform.ACTION_SHARE);
                }
            }
        }).show();
    }

    /**
     * In this stub nothing is sent anywhere and onComplete is reported at once. The real
     * OnekeyShare shares through the chosen platform and reports that platform's actual result.
     */
    private void share(String name) {
        Platform target = new Platform(name);
        if (customizer != null) {
            customizer.onShare(target, params);
        }
        if (callback != null) {
            callback.onComplete(target, Platform.ACTION_SHARE, params);
        }
    }
}
