/*
 * Adjusts share parameters just before sharing, depending on the target platform: Moments gets a
 * share type, the launcher icon and a link, and Sina Weibo gets an SSO setting.
 */
package selnotia.basic;

import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.eltevio.dgc.ImageUrls;

import selnotia.imgtop.R;

//分享的内容定制器，用于按需修改分享的具体内容
class ShareContentCustomizer implements ShareContentCustomizeCallback {
	final UserRegistShareAppActivity that;

	ShareContentCustomizer(UserRegistShareAppActivity that) {
		this.that = that;
	}

	/**
	 * Other platforms match neither name check and keep their parameters unchanged.
	 */
	@Override
	public void onShare(Platform platform, Platform.ShareParams shareParams) {
		// 微信朋友圈：设置分享类型，带上应用图标和链接
		if (platform.getName().equals(WechatMoments.NAME)) {
			shareParams.setShareType(4);
			shareParams.setImageData(BitmapFactory.decodeResource(
					that.getResources(), R.drawable.ic_launcher));
			// The link comes from a string resource resolved through ImageUrls, with the activity
			// as context.
			String url = ImageUrls.getUrl(that, R.string.more_info_url);
			shareParams.setUrl(url);
		}
		// 新浪微博：设置SSO授权方式
		if (platform.getName().equals(SinaWeibo.NAME)) {
			platform.SSOSetting(true);
		}
	}
}
