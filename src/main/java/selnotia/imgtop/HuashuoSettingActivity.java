package selnotia.imgtop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotia.imagecache.BitmapHolderDrawable;
import com.selnotia.imagecache.ImageCallback;
import com.selnotia.imagecache.ImageLoader;
import com.selnotia.imagecache.UserAvatarLoader;
import com.eltevio.dgc.activity.MoreInfoWebViewActivity;
import com.eltevio.dgc.widget.custom.OCTitleLayout;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.basic.UserRegistShareAppActivity;
import selnotia.util.Logger;
import selnotia.util.NetworkUtil;
import selnotia.widget.LoadingPopup;
import selnotia.widget.MyAlertDialog;
import selnotia.widget.TitleLayout;
import selnotia.widget.UpdateChecker;

import org.json.JSONObject;

public class HuashuoSettingActivity extends SelnotiaBaseActivity {

    
    public String logTag="HuashuoSettingActivity-TAG";
    
    String userImgId = "0";
    
    ImageView avatarView = null;
    TextView  nameView=null;
    UserAvatarLoader imageLoader=null;
    
    View userInfoArea=null,moreInfoArea=null;
    
    View shareView,checkUpdateArea ;
    View clearImgCacheView,clearAudioCacheView,protocolTipsView; //接受协议
    
    View appNewsView = null;
    CheckBox  phoneDownImgCheckBox=null;

    String userName;

    TitleLayout   titleLayout = null;

    Handler  handler = new Handler();
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.huashuo_setting);

        imageLoader = new UserAvatarLoader(this);
        imageLoader.defaultResId = R.drawable.nm;

        initTitle();
        initViews();
        
        refreshUserInfo();
        loadUserStatus();
    }
    
    void initTitle()
    {
        OCTitleLayout opencomTitleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
        opencomTitleLayout.setTitleText("设置");
        
        titleLayout = (TitleLayout)findViewById(R.id.title_area);
        titleLayout.setTitle("  设置");
        
        boolean userFirstFlag = getIntent().getBooleanExtra("user_start", false);
        if( userFirstFlag )
        {
            titleLayout.setButtonsVisible(true, false, true);
        }
        else
        {
            titleLayout.setButtonsVisible(false, false, true);
        }
        
        titleLayout.setRefreshListener(new RefreshClickListener(this));
        
        if( ! userFirstFlag ){
            titleLayout.initRetButton();
        }
    }
    
    void initViews(){
        avatarView = (ImageView)findViewById(R.id.touxiang);
        nameView=(TextView)findViewById(R.id.name);
        userInfoArea = findViewById(R.id.user_info_area);
        
        shareView = findViewById(R.id.share);
        shareView.setOnClickListener(new ShareClickListener(this));
        
        checkUpdateArea= findViewById(R.id.check_update_area);
        checkUpdateArea.setOnClickListener(new CheckUpdateClickListener(this));
        
        clearImgCacheView= findViewById(R.id.clear_img_cache);
        clearImgCacheView.setOnClickListener(new ClearImageCacheAreaListener(this));
        
        clearAudioCacheView = findViewById(R.id.clear_audio_cache);
        clearAudioCacheView.setOnClickListener(new ClearAudioCacheAreaListener(this));

        protocolTipsView = findViewById(R.id.user_protocol_tips);
        protocolTipsView.setOnClickListener(new UserProtocolClickListener(this));
        
        
        moreInfoArea= findViewById(R.id.more_info_area);
        moreInfoArea.setOnClickListener(new MoreInfoClickListener(this));
        
        phoneDownImgCheckBox=(CheckBox)findViewById(R.id.phone_down_img_checkbox);
        ImageLoader loader = new ImageLoader(this);
        boolean netDownloadFlag = loader.isNetworkLoadEnabled();
        phoneDownImgCheckBox.setChecked(netDownloadFlag);   
        phoneDownImgCheckBox.setOnClickListener(new ToggleClickListener(this));

        appNewsView = findViewById(R.id.app_news);
        appNewsView.setVisibility(View.GONE);
    }
    
    void refreshUserInfo(){
        userName = dataStore.getValue("user-name");
        userName = ( userName == null ? "" : userName );
        udid = dataStore.getValue("ibg_udid");
        userImgId = dataStore.getValue("user-img-id");

        // load img:
        if (isLoggedIn()) {
            loadAvatar();
            nameView.setText(userName);
            View.OnClickListener listener = new OpenPersonalMainListener(HuashuoSettingActivity.this);
            userInfoArea.setOnClickListener(listener);

        } else {
            avatarView.setBackgroundResource(R.drawable.nm);
            nameView.setText(getString(R.string.user_unlogin_tips));
            View.OnClickListener listener = new LoginClickListener(this);
            userInfoArea.setOnClickListener(listener);
        }
        
    }
    
    boolean isLoggedIn() {
        String loginPhone = dataStore.getValue("login_phone");
        udid = dataStore.getValue("ibg_udid");
        Logger.debug(logTag, "udid:" + loginPhone + " ibg_udid:" + udid);
        if (loginPhone != null && loginPhone.equals(udid)) {
            return true;
        } else {
            return false;
        }
    }

    // Load avatar:
    void loadAvatar() {

        Drawable drawable = null;
        if (userImgId != null && !userImgId.equals("0")) {
            drawable = new BitmapHolderDrawable(imageLoader.loadAvatar(userImgId, new AvatarCallback(avatarView)));
        } else {
            drawable = getResources().getDrawable(R.drawable.nm);
        }

        if (drawable != null) {
            avatarView.setBackgroundDrawable(drawable);
        }
    }

    
    public class AvatarCallback implements ImageCallback {
        View   avatarView = null;
        public AvatarCallback(View  view){
            avatarView = view;
        }
        @Override
        public void onImageLoaded(Bitmap bm) {
            if( avatarView != null && bm != null ){
                avatarView.setBackgroundDrawable(new BitmapHolderDrawable(bm));
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }
    
    void loadUserStatus(){
        JSONObject  statusJson = UserStatusNotifier.loadCachedStatus(this);
        handleUserStatus(statusJson);
    }
    
    void handleUserStatus(JSONObject statusJson){
        if( statusJson != null ){
            try{
                int appVer = statusJson.getInt("app_ver");
                Logger.debug(logTag, "user-status-app-ver:"+appVer);
                int localVer = Integer.parseInt(getString(R.string.version));
                if( appVer > localVer){
                    appNewsView.setVisibility(View.VISIBLE);
                }
            }catch(Exception e){
            	e.printStackTrace();
            }
            
        }

    }
    
    void shareApp(){
        String msg = getResources().getString(R.string.share_friend_info);
        Intent intent = new Intent(this, UserRegistShareAppActivity.class);
        intent.putExtra("share_app", true);
        startActivity(intent);
    }
    
    void showClearImageCacheDialog()
    {
        LoadingPopup loadingDialog = LoadingPopup.create(this,null);
        MyAlertDialog.create(this)
        .setTitle("确定清除图片缓存？")
        .setContent(getResources().getString(R.string.clear_cache_tips))
        .setButton(1, new ClearImageCacheClickListener(this, loadingDialog))
        .show();
    }
    
    void showClearAudioCacheDialog()
    {
        LoadingPopup loadingDialog = LoadingPopup.create(this,null);
        MyAlertDialog.create(this)
        .setTitle("确定清除语音缓存？")
        .setContent(getResources().getString(R.string.clear_audio_cache_tips))
        .setButton(1, new ClearAudioCacheClickListener(this, loadingDialog))
        .show();
    }
    
    void openMoreInfo()
    {
        Intent intent = new Intent(this, MoreInfoWebViewActivity.class);
        startActivity(intent);

    }
    
    void onShareClick()
    {
        shareApp();
    }

    void setPhoneDownImg(boolean checked)
    {
        imageLoader.setNetworkLoad(checked);
    }
    
    void checkForUpdate()
    {

        int phoneNetState = -1;
        phoneNetState = NetworkUtil.getNetworkState(this);
        if (phoneNetState == -1)
        {
            MyAlertDialog.create(this)
            .setTitle("无法联网")
            .setContent("无法联网，请设置网络连接")
            .setButtonWithText("设置", 1,new OpenWirelessSettingsListener(this))
            .show();
        }

        else
        {
            UpdateChecker updateChecker = new UpdateChecker(httpRequester);
            updateChecker.checkUpdate(Integer.parseInt(getString(R.string.version)));
        }
    }
    
}
