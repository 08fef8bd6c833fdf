/*
 * Share screen built on ShareSDK's OnekeyShare, opened with a "share_app" boolean extra. When the
 * extra is false, onCreate sets up a 120 by 120 CutImageLoader and sends the same three refresh
 * broadcasts as the registration screen; when it is true, the title shows the app name. The share
 * button calls share with no fixed platform and the UI shown, and share builds the whole payload
 * from string resources plus the edit box text. A result for request code 1000 asks whether to
 * close the page.
 */
package selnotia.basic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.selnotia.CSShareLayout;
import com.selnotia.imagecache.CutImageLoader;
import com.eltevio.dgc.ImageUrls;
import com.ixmerel.tools.util.DebugLog;
import selnotia.imageparser.PortalInfo;
import selnotia.imgtop.R;
import selnotia.util.Logger;
import selnotia.widget.MyAlertDialog;

public class UserRegistShareAppActivity extends SelnotiaBaseActivity implements CSShareLayout.CSShareLayoutListener {
	
	Context context;
	EditText contentEdit = null;
	View shareButton = null;
	View cancelButton = null;
	
	TextView shareTitle = null;
	
	OnekeyShare shareHelper = null;

    /**
     * Read once in onCreate from the "share_app" extra; false when the extra is absent.
     */
    boolean shareAppMode = false; 
    
    final Handler handler = new Handler();
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_share_app);
        
        context = this;
        
        //share_app
        Intent it = getIntent();
        shareAppMode = it.getBooleanExtra("share_app", false);
        
        // Broadcasts are sent at creation, before any user action, and only when the screen is not
        // in share-app mode.
        if( !shareAppMode ){
        	new CutImageLoader(this, 120, 120);
        	sendRefreshBroadcasts();
        }
        
        initViews();
    }
	
	void initViews(){
		shareTitle = (TextView)findViewById(R.id.share_title);
		
		if( shareAppMode )
			shareTitle.setText(getString(R.string.app_name));
		
		contentEdit = (EditText)findViewById(R.id.share_content);
		
		shareButton = findViewById(R.id.share_btn);
		cancelButton = findViewById(R.id.cancel_btn);
		
		shareButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareFromInput();
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	void sendRefreshBroadcasts(){
		//通知频道列表刷新
		String pindaoRefreshIntentAction = getString(R.string.pindao_list_need_refresh);
		Intent pindaoRefreshIntent = new Intent(pindaoRefreshIntentAction);
		pindaoRefreshIntent.putExtra("op", "refresh");
		sendBroadcast(pindaoRefreshIntent);

		//通知刷新用户登录状态
		String refreshUserLoginStatusAction = getString(R.string.user_login_status_action);
		Intent refreshLoginStatusIntent = new Intent(refreshUserLoginStatusAction);
		sendBroadcast(refreshLoginStatusIntent);

		//通知好友列表刷新
		String refreshFriendsViewAction = getString(R.string.user_friends_view_action);
		Intent refreshFriendsViewIntent = new Intent(refreshFriendsViewAction);
		refreshFriendsViewIntent.putExtra("op", "refresh");
		sendBroadcast(refreshFriendsViewIntent);
	}
	
	/**
	 * share reads the edit box again and applies the same length rule itself.
	 */
	void shareFromInput(){
		String body = contentEdit.getText().toString();
		
		if( body == null || body.length() <= 10 ){
			body = getResources().getString(R.string.share_friend_info);
		}
		
		// No preset platform, not silent and UI shown, so the user picks a target.
		share(null, false, true);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logger.info(TAG, "requestCode:"+requestCode+" ret:"+resultCode);
		
		if( requestCode == 1000 ){
			MyAlertDialog.create(this).setTitle("是否关闭分享页面？")
			.setButtonWithText("关闭", 1, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UserRegistShareAppActivity.this.finish();
				}
			}).show();
		}
	}
	
	/**
	 * platformName null leaves the choice to the user; downOnly is passed to setSilent; showUI
	 * false configures the share without opening it.
	 */
	public void share( String platformName, boolean downOnly, boolean showUI) {
		//初始化 shared-sdk
		ShareSDK.initSDK(this, getResources().getString(R.string.shard_sdk_key));
		
		OnekeyShare oks = new OnekeyShare();
		
		oks.setCallback(new ShareListener(this));
		
		oks.setTitle(getString(R.string.app_name)+"非常有意思，分享给朋友");
		oks.setTitleUrl(ImageUrls.getUrl(context, R.string.more_info_url));

		String body = contentEdit.getText().toString();
		
		{
			DebugLog.debug(body.length()+"body:"+body);
		}

		// Text of 10 characters or fewer is replaced by the default share text; for example
		// "hello" (5 characters) is replaced.
		if( body == null || body.length() <= 10 ){
			body = getResources().getString(R.string.share_friend_info);
		}

		oks.setText(body);

		String comPicId = null;

		// comPicId starts null, so the image is always the app logo cut image.
		if( comPicId == null )
			comPicId = getString(R.string.app_logo_id);


		String strUrl = ImageUrls.getUrl(context, 
				R.string.comm_cut_img_url, comPicId);


		if( comPicId != null ){
			oks.setImageUrl(strUrl);
		}

		oks.setUrl(ImageUrls.getUrl(context, R.string.more_info_url));

		oks.setComment(getString(R.string.share_friend_info));

		oks.setSite(getString(R.string.app_name));

		oks.setVenueName(getString(R.string.app_name));
		oks.setVenueDescription(getString(R.string.app_desc));

		oks.setSilent(downOnly);
		
		if( platformName != null )
			oks.setPlatform(platformName);

		oks.setShareContentCustomizeCallback(new ShareContentCustomizer(this));

		// 在九宫格中加入“更多平台”图标
		Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.share_more);
		String label = "更多平台";
		MorePlatformsListener listener = new MorePlatformsListener(this);
		oks.setCustomerLogo(enableLogo, label, listener);

		if( showUI )
			oks.show(this);
	}

	@Override
	public PortalInfo getPortalInfo(){
		return null;
	}
	
}
