/*
 * Registers a new account by reading phone, name and two password fields, validating them, and
 * posting them with location and device fields to the registration URL. submitRegist drives the
 * flow: it validates, sets the registering flag, calls loadGpsInfo to fill the GPS fields, then
 * posts; the response handler passes the reply to handleRegistSuccess or shows a network failure.
 * On success the account values are written to LocalDb in a fixed order, three refresh broadcasts
 * are sent and the activity finishes. The registering flag is shared between the click path and
 * the response callbacks, so it must be cleared in both callbacks.
 */
package selnotia.basic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.db.LocalDb;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpAsyncClient;
import selnotia.http.ResponseHandler;
import selnotia.imgtop.R;
import selnotia.util.HashUtil;
import selnotia.util.InputValidator;
import selnotia.util.Logger;
import selnotia.util.StringUtils;
import selnotia.widget.TitleLayout;

import org.json.JSONObject;

public class UserRegistActivity extends SelnotiaBaseActivity {
	
	/**
	 * Tag for every Logger call in this class.
	 */
	public static String logTag = "PhoneUserLoginActivity-TAG";
	
	LocalDb store = null;
	
    Intent intent = null;
    
    View registButton = null;
    
    View actionView1 = null;
    View actionView2 = null;
    
    TextView phoneView;
	TextView nameView;
	TextView pwd1View;
	TextView pwd2View;
	
	View loadingView = null;
    TextView loadTextView = null;
    View loadResultView = null;
    TextView retInfoView = null;
    
    View refreshButton = null;
    
    TitleLayout titleBar = null;
    
    String udid2 = null;
    
    /**
     * True from a valid submit until the response callback runs, so repeated taps on the register
     * or retry buttons send no second request.
     */
    boolean registering = false;
    
    /**
     * Only read by showRegistResult, which expects a boolean "ret" and, when it is true, a
     * "session_id".
     */
    JSONObject generateUidResponse = null;
	JSONObject registResponse = null;
	
	String phone;
	String userName;
	String password;
	String passwordConfirm;
	
	String safeMd52;
	
	String sessionId2;
	
	final Handler handler = new Handler();
	
	/**
	 * Posted through handler so showRegistResult runs on the main thread.
	 */
	final Runnable refreshTask = new Runnable(){
		
		@Override
		public void run() {
			showRegistResult();
		}
	};
	/**
	 * The retry button posts this, so a retry goes through the same validation and registering
	 * check as a first submit.
	 */
	final Runnable reloadTask = new Runnable() {
		
		@Override
		public void run() {
			submitRegist();
		}
	};
	
	/**
	 * These start at 0, so with no fix their absolute values sum below 0.1 and loadGpsInfo falls
	 * back to the stored location.
	 */
	double gpsLng = 0;
	double gpsLat = 0;
	String locAddr = null;
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_regist2);
        
        store = new LocalDb(this);
        
        intent = getIntent();
        
        findViews();
        // findViews must run first, since it binds the views this activity uses.
        initTitle();
        
        loadDeviceIds();
        loadAppInfo();
        
        {
        	new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
				}
			}, 100);
        }
    }
	
	
	void initTitle(){
    	titleBar = (TitleLayout)findViewById(R.id.title_area);
		
		titleBar.setTitle("注册");

		titleBar.setRefreshListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		titleBar.setButtonsVisible(true, false, true);
    }
	
	void findViews(){
		
        phoneView = (TextView)findViewById(R.id.phone);
        
        nameView = (TextView)findViewById(R.id.name);
        
        pwd1View = (TextView)findViewById(R.id.pwd1);

        pwd2View = (TextView)findViewById(R.id.pwd2);
        
        registButton = findViewById(R.id.regist_btn);
        
        registButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitRegist();
			}
		});
        
        loadingView = findViewById(R.id.loading);
        loadTextView = (TextView)findViewById(R.id.loadText);
        
        loadResultView = findViewById(R.id.load_result);
        
        retInfoView = (TextView) findViewById(R.id.ret_info);
        
        refreshButton = findViewById(R.id.refresh);
        
        refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				handler.post(reloadTask);
			}
		});
	}
	
	/**
	 * Checks run in order and only the first failure is toasted: phone, then name, then both
	 * password formats, then equality, so a mismatch is reported only after both passwords are
	 * well formed.
	 */
	boolean validateInput(){
		boolean bRet = false;
		
		if( !(phone != null && InputValidator.isValidPhone(phone)) ){
			Toast.makeText(this, "手机号码格式错误！", Toast.LENGTH_SHORT).show();
		}
		else if( !(InputValidator.isValidName(userName)) ){
			Toast.makeText(this, "名称格式错误！", Toast.LENGTH_SHORT).show();
		}
		else if( !(InputValidator.isValidPassword(password) && InputValidator.isValidPassword(passwordConfirm)) ){
			Toast.makeText(this, "密码格式错误！", Toast.LENGTH_SHORT).show();
		}
		else if( !password.equals(passwordConfirm) ){
			Toast.makeText(this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
		}
		else{
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * The phone and name written here are the trimmed form set by submitRegist. Keys are written
	 * in order, and a missing "safe_md5" makes getString throw, leaving "session_id" unwritten
	 * while the earlier keys stay saved.
	 */
	void saveLoginInfo(JSONObject response) {
		if (response != null) {
			try {
				store.setValue("user-name", userName, "");

				store.setValue("user-phone", phone, "");

				store.setValue("user-pwd", password, "");

				store.setValue("login_phone", udid, "");

				store.setValue("ibg_udid", udid2, "");

				store.setValue("safe_md5", response.getString("safe_md5"), "");
				
				store.setValue("session_id", response.getString("session_id"), "");

			} catch (Exception e) {
				Logger.info(logTag, "" + (e != null ? e.getLocalizedMessage() : "null"));
			}
		}
	}
	
	/**
	 * A false "ret", a missing key or a null response all show the same failure text and reveal
	 * the retry area.
	 */
	void showRegistResult(){
		try {
			boolean bSucRegistTopic = generateUidResponse != null && generateUidResponse.getBoolean("ret");
			
			if (bSucRegistTopic) {
				sessionId2 = generateUidResponse.getString("session_id");
				loadResultView.setVisibility(View.GONE);
			} else {
				retInfoView.setText("注册失败！原因：生成用户ID失败");
				loadResultView.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
			retInfoView.setText("注册失败！原因：生成用户ID失败");
			loadResultView.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Only phone and name are trimmed, so spaces in a password are kept and count in the equality
	 * check.
	 */
	void submitRegist(){
        phone = phoneView.getText().toString();
        userName = nameView.getText().toString();
        password =  pwd1View.getText().toString();
        passwordConfirm = pwd2View.getText().toString();
        
        phone = phone!=null ? phone.trim(): phone;
        userName = userName!=null ? userName.trim(): userName;
        
        boolean bValid = validateInput();
        
        if( bValid && !registering ){
        	registering = true;
        	
        	loadingView.setVisibility(View.VISIBLE);
        	loadResultView.setVisibility(View.GONE);
        	
        	// Fills gpsLng, gpsLat and locAddr, which are read into the request body below.
        	loadGpsInfo();
        	
        	String url = serverUrls.getUrl(R.string.regist_auto_url);
        	// cb_key2 is the current time in milliseconds and cb_key1 hashes the cb_key resource
        	// followed by that time, so both change on every request.
        	String cb_key2 = System.currentTimeMillis()+"";
        	String cb_key1 = HashUtil.hash(getString(R.string.cb_key) + cb_key2);
        	
        	HttpAsyncClient client = new HttpAsyncClient(dataStore);
        	client.postJson(url, new ResponseHandler() {
				
				@Override
				public void onSuccess(JSONObject response) {
					registResponse = response;
					handleRegistSuccess();
					
					// Cleared only after handleRegistSuccess returns, so nothing inside it can
					// start a second request.
					registering = false;
				}
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					Logger.debug(logTag, "failed!!!");
					loadingView.setVisibility(View.GONE);
		        	loadResultView.setVisibility(View.VISIBLE);
		        	retInfoView.setText("注册失败！原因：网络连接失败");
		        	registering = false;
				}
			}, new Object[]{
				"phone", phone,
				"user_name", userName,
				"pwd", password,
				"action","regist_huaxo",
				"cb_key1", cb_key1,
				"cb_key2", cb_key2,
				"from", getString(R.string.cb_from),
				"gps_lng", gpsLng,
				"gps_lat", gpsLat,
				"addr", locAddr,
				"imei", imei,
				"imsi", imsi,
				"serial_num", serialNumber,
				"mac", macAddress,
				"android_id", androidId,
				
				"ibg_kind", ibgKind,
				"ibg_ver", appVersion,
				"m", manufacturer,
				"model", deviceModel,
				"sdk_ver", sdkVersion,
				"module", moduleName,
			});
        }
	}
	
	/**
	 * Returns early to the failure view unless the reply has "ret" true. The values written by
	 * saveLoginInfo for "ibg_udid" and "login_phone" are then overwritten with the reply's
	 * "phone_uid". Any missing key throws into the catch below, which only prints it, so writes
	 * made before that point remain.
	 */
	void handleRegistSuccess(){
		boolean bSucRegistTopic = false; 
		boolean bRet1 = false;
		boolean bRet2 = false;
		boolean bRet3 = false;
		bSucRegistTopic = registResponse!=null;
		
		try{
			bSucRegistTopic = bSucRegistTopic && registResponse.getBoolean("ret");
			
			if( bSucRegistTopic ){
				this.saveLoginInfo(registResponse);
				
				Intent it = new Intent();
    			it.putExtra("login_success", true);
    			it.putExtra("regist_success", true);
    			
    			// The result code 0 equals RESULT_CANCELED; success is reported only through the
    			// two extras.
    			setResult(0, it);
				store.setValue("user-name", userName, "");
				//写入失败时重试一次
				bRet1 = store.setValue("user-phone", phone, "");
				// A false return from setValue triggers exactly one more attempt; a second false
				// is only logged below.
				if( !bRet1 )
					bRet1 = store.setValue("user-phone", phone, "");
				
				// The avatar id is reset to "0" for the new account, matching the "img_id" put
				// into the saved JSON.
				store.remove("user-img-id");
				store.setValue("user-img-id", "0", "");
				
				bRet2 = store.setValue("ibg_udid", registResponse.getString("phone_uid"), "");
				if( !bRet2 )
					bRet2 = store.setValue("ibg_udid", registResponse.getString("phone_uid"), "");
				store.setValue("session_id", registResponse.getString("session_id"), "");
				
				//!注意手机号登录时的udid赋值为phone_uid
				bRet3 = store.setValue("login_phone", registResponse.getString("phone_uid"), "");
				if( !bRet3 )
					bRet3 = store.setValue("login_phone", registResponse.getString("phone_uid"), "");
    			
    			
				Toast.makeText(this, "注册成功！", Toast.LENGTH_LONG).show();
				Logger.debug(logTag, "save login-status,bRet1:"+bRet1+" , bRet2="+bRet2+" , bRet3"+bRet3
						+" ibg_udid:"+dataStore.getValue("ibg_udid")+" result-uid:"+registResponse.getString("phone_uid")
						+ " binded:"+ (registResponse.has("binded")? registResponse.getBoolean("binded"): "null"));
				
    			// Adds name, phone and img_id to the reply and stores it as one JSON string; a
    			// failure here is printed and does not stop the broadcasts or finish.
    			try{
    				registResponse.put("name", this.userName);
    				registResponse.put("phone", this.phone);
    				registResponse.put("img_id",  "0");
    				
					store.setValue("user_home_user_info_json", registResponse.toString(), "");
    			}catch(Exception e){
    				e.printStackTrace();
    			}

				//通知相关页面刷新

		            //通知频道列表刷新
		            String refreshIntentAction = getString(R.string.pindao_list_need_refresh);
		            Intent refreshIntent = new Intent(refreshIntentAction);
		            refreshIntent.putExtra("op", "refresh");
		            sendBroadcast(refreshIntent);

		            //通知刷新用户登录状态
		            String refreshUserLoginStatusAction = getString(R.string.user_login_status_action);
		            Intent refreshLoginStatusIntent = new Intent(refreshUserLoginStatusAction);
		            sendBroadcast(refreshLoginStatusIntent);
		            
		            //通知好友列表刷新
		            String refreshFriendsViewAction = getString(R.string.user_friends_view_action);
		            Intent refreshFriendsViewIntent = new Intent(refreshFriendsViewAction);
		            refreshFriendsViewIntent.putExtra("op", "refresh");
		            sendBroadcast(refreshFriendsViewIntent);
				
				finish();
			}
			else{
				// registResponse is null only when the request returned nothing; a non-null reply
				// without "msg" throws, and the failure view is then not shown.
				String errMsg = registResponse!=null? "原因："+registResponse.getString("msg"): "原因：系统繁忙";
				
				retInfoView.setText("注册失败！" + errMsg);
				loadResultView.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Static, so it is shared by every instance for the life of the process.
	 */
	static boolean gpsCached = false;
	/**
	 * Each extra is read separately: a null value fails on unboxing and a wrong type fails on the
	 * cast, and either keeps the field's previous value.
	 */
	void loadGpsInfo() {
		SelnotiaApplication application = (SelnotiaApplication)getApplication();
		
		try {
			gpsLng = (Double)application.getExtra("gps_lng");
		}catch(Exception e){
			Logger.info(logTag, ""+(e!=null? e.getLocalizedMessage(): "null"));
		}
		
		try {
			gpsLat = (Double)application.getExtra("gps_lat");
		}catch(Exception e){
			Logger.info(logTag, ""+(e!=null? e.getLocalizedMessage(): "null"));
		}
		
		try {
			locAddr = (String)application.getExtra("loc_addr");
		}catch(Exception e){
			Logger.info(logTag, ""+(e!=null? e.getLocalizedMessage(): "null"));
		}
		
		
		// A sum of absolute values under 0.1 counts as no fix; for example 0.05 and 0.03 sum to
		// 0.08 and use the stored location.
		if( (Math.abs(gpsLng) + Math.abs(gpsLat)) < 0.1 ){
			Logger.info(logTag, "from the selnotiaDb  get last gps_info!");
			String sLng = dataStore.getValue("gps_lng");
			String sLat = dataStore.getValue("gps_lat");
			
			double x = StringUtils.isNumeric(sLng)? Double.parseDouble(sLng): 0;
			double y = StringUtils.isNumeric(sLat)? Double.parseDouble(sLat): 0;
			
			// The stored address replaces locAddr even when the coordinates below are not applied.
			locAddr = dataStore.getValue("loc_addr");
			
			// Coordinates are applied only when both stored strings exist; a non-numeric one
			// becomes 0.
			if( sLng != null && sLat != null ){
				gpsLng = x;
				gpsLat = y;
				
				// An address that is null, the text "null" or shorter than 3 characters is shown
				// as "未知地点".
				if( !(locAddr != null && !locAddr.equals("null") && locAddr.length() >= 3) )
					locAddr = "未知地点";
				
				String sAddrTemp = (locAddr+"("+ StringUtils.formatDouble(x,2) + "," + StringUtils.formatDouble(y,2)+")");
				
				if( !gpsCached ){
				}
				
				gpsCached = true;
			}
		}
		
		String addrLabel = locAddr;
		if( !(addrLabel != null && !addrLabel.equals("null") && addrLabel.length() >= 3 ) )
			addrLabel = "未知地点";
		
		String labelInfo = (addrLabel + "(" + StringUtils.formatDouble(gpsLng,3) + "," + StringUtils.formatDouble(gpsLat,3) + ")");
	}
	
}
