/*
 * Adjusts ShareSDK share parameters for each target platform before sharing. WeChat Moments gets
 * bitmap image data and the url. QQ and QZone get a 500 by 500 image URL of the first photo, when
 * there is one. Tencent Weibo and Sina Weibo get text, title and link fields; Tencent takes the
 * first loaded bitmap, while Sina takes the first photo URL. Other platforms keep their default
 * parameters.
 */
package selnotia.lbbs;

import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.eltevio.dgc.ImageUrls;

import selnotia.imgtop.R;

class ShareCustomizer implements ShareContentCustomizeCallback {
    final LbbsPostViewActivity activity;
    final String url;
    final String text;

    ShareCustomizer(LbbsPostViewActivity activity, String url, String text) {
        this.activity = activity;
        this.url = url;
        this.text = text;
    }

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		if(platform.getName().equals(WechatMoments.NAME)){
			paramsToShare.setShareType(4); 
			// With no loaded bitmaps, the launcher icon is decoded instead, so Moments always
			// receives image data.
			if(activity.bitmaps.size() ==0){
				paramsToShare.setImageData(BitmapFactory.decodeResource(
					activity.getResources(), R.drawable.ic_launcher));
			}else{
				paramsToShare.setImageData(activity.bitmaps.get(0));
			}
			paramsToShare.setUrl(url);
		}
		// photoUrls entries are image ids, turned into URLs through ImageUrls with a 500 by 500
		// size.
		if(platform.getName().equals(QZone.NAME) && activity.photoUrls.size() > 0){
			paramsToShare.setImageUrl(
					ImageUrls.getUrl(activity.context, R.string.comm_cut_img_url, activity.photoUrls
							.get(0), 500, 500));
		}
		if(platform.getName().equals(QQ.NAME) && activity.photoUrls.size() > 0){
			paramsToShare.setImageUrl(
					ImageUrls.getUrl(activity.context, R.string.comm_cut_img_url, activity.photoUrls
							.get(0), 500, 500));
		}
		if(platform.getName().equals(TencentWeibo.NAME)){

			if(activity.bitmaps.size() > 0){
				paramsToShare.setImageData(activity.bitmaps.get(0));
			}

			// Example: a 100-character text becomes its first 80 characters, a space and the url.
			// Text of 80 characters or fewer is used whole.
			if(text != null && text.length() > 80) {
				paramsToShare.setText(text.substring(0, 80) + " " + url);
			}else{
				paramsToShare.setText(text + " " + url);
			}
			paramsToShare.setTitle(activity.postInfo.subject);
			paramsToShare.setUrl(url);
			paramsToShare.setTitleUrl(url);
			paramsToShare.setSiteUrl(url);
		}
		if(platform.getName().equals(SinaWeibo.NAME)){
			// Turns on single sign-on for this platform before the share goes out.
			platform.SSOSetting(true);
			if(activity.photoUrls.size() > 0){
				paramsToShare.setImageUrl(
					ImageUrls.getUrl(activity.context, R.string.comm_cut_img_url, activity.photoUrls
							.get(0), 500, 500));
			}
			// Same 80-character cut as the Tencent Weibo branch above.
			if(text != null && text.length() > 80) {
				paramsToShare.setText(text.substring(0, 80) + " " + url);
			}else{
				paramsToShare.setText(text + " " + url);
			}
			paramsToShare.setTitle(activity.postInfo.subject);
			paramsToShare.setUrl(url);
			paramsToShare.setTitleUrl(url);
			paramsToShare.setSiteUrl(url);
		}
	}
}
