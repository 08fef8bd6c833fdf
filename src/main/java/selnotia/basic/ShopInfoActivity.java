/*
 * Shows one shop's details for the shop_id passed in the launching intent, and offers calling,
 * messaging, reviewing, mapping, sharing and collecting that shop. onCreate binds the views,
 * paints any JSON cached in dataStore under "shop_info:" plus the id, then posts an async request
 * whose reply onShopInfoLoaded copies into the string fields and re-caches. The screen is then
 * redrawn by refreshUiTask through the handler. The busy flag is shared by the fetch and the
 * collect dialogs, so only one of them runs at a time. The like image swaps between collect and
 * cancel listeners according to collected.
 */
package selnotia.basic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.eltevio.dgc.ImageUrls;
import com.selnotia.CSShareLayout;

import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpAsyncClient;
import selnotia.http.HttpCallback;
import selnotia.http.HttpUtil;
import selnotia.imgtop.R;
import selnotia.imageparser.PortalInfo;
import selnotia.portal.PortalInfoFactory;
import selnotia.util.Logger;
import selnotia.widget.ImageViewComm;
import selnotia.widget.TitleLayout;

import org.json.JSONObject;

public class ShopInfoActivity extends SelnotiaBaseActivity implements CSShareLayout.CSShareLayoutListener, CSShareLayout.onSetShareListener {
	ImageView shopLogo;
	TextView shopName;
	TextView shopNotice;
	TextView shopAddress;
	TextView shopPhone;
	TextView shopService;
	TextView shopDesc;

	protected Intent intent = null;
	String shopId = null;
	String keywords = null;

	TextView placeholderText = null;
	View takePhoneView = null;
	ImageView likeImage = null;

	/**
	 * The display strings start empty rather than null, so sharing, the map intent or the title
	 * can be built before any data arrives.
	 */
	String errorText = "";
	String distance = "";

	String name = "";
	String notice = "";
	String address = "";
	String phone = "";
	String service = "";
	String imgId = null;
	String desc = "";
	String shopNameArg = null;

	/**
	 * Coordinates stay 0.0 unless the cache or the server reply carries gps_lng and gps_lat; both
	 * are forwarded to the map screen as they are.
	 */
	double gpsLng = 0.0;
	double gpsLat = 0.0;
	/**
	 * Default city is kept when the server reply has no city field; the cache path never reads
	 * city.
	 */
	String city = "广州";
	Bitmap logoBitmap = null;

	JSONObject shopInfoResult = null;
	JSONObject collectResult = null;
	boolean collected = false;

	// tips
	LinearLayout loadingLayout = null;
	TextView loadText = null;	
	View loadResultView = null;
	TextView retInfoText = null;
	View refreshView = null;	

	/**
	 * True while a fetch or a collect dialog is in progress. It is set by requestShopInfo and both
	 * dialog methods, and cleared by refreshUiTask or a dialog's cancel button.
	 */
	boolean busy = false;
	public static String  logTag = "ShopInfoActivity-TAG";	

	TitleLayout titleBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_info2);

		intent = getIntent();
		shopId = intent.getStringExtra("shop_id");
		keywords = intent.getStringExtra("keywords");
	 	shopNameArg = intent.getStringExtra("shop_name");
	 	imgId = intent.getStringExtra("img_id");
	 	distance = intent.getStringExtra("distiance");		

		// Views and the title bar must exist before the cache is painted, because showShopInfo
		// writes into them and into titleBar.
		findViews();
		initTitleLayout();

		initButtons();

		// Cached data is shown first so the page has content while the network request below is in
		// flight.
		loadShopInfoFromCache();

		requestShopInfo();
	}

	@Override
	public PortalInfo getPortalInfo() {

		// Returns null until initTitleLayout has run; afterwards the name may still be empty if no
		// data has loaded.
		if (titleBar == null) {
			return null;
		} else {
			return PortalInfoFactory.create(shopId,name);
		}			
	}

	// 标题栏的分享：分享商家的名称、公告、地址和电话
	@Override
	public void onSetShare() {
		// Text is built from the fields at the moment of sharing, so it reflects cached or fetched
		// data, or empty strings if neither has arrived.
		ShareSDK.initSDK(this, getString(R.string.shard_sdk_key));
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("商家主页 | " + name);
		oks.setText(name + "：" + notice + "\n地址：" + address + "\n电话：" + phone);
		oks.setImageUrl(ImageUrls.getUrl(this, R.string.shop_show_img_url, imgId));
		oks.setSite(getString(R.string.app_name));
		oks.show(this);
	}

	void initTitleLayout() {

        titleBar = (TitleLayout) findViewById(R.id.title_area);

        titleBar.setTitle("商家主页");
        titleBar.setRefreshListener(
        	new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Reuses requestShopInfo, so a tap while a fetch is running is ignored by the
                	// busy check.
                	requestShopInfo();
                }
            });
        titleBar.setShareListener(this);

        titleBar.setButtonsVisible(true,true,true);
	}

	protected void showShopInfo() {

		// The stock drawable is decoded on every redraw and set right after loadImage is started
		// with imgId.
		logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shop_g);

		((ImageViewComm)shopLogo).loadImage(imgId,true);

		if ( logoBitmap != null) {
			shopLogo.setImageBitmap(logoBitmap);
		}

		shopName.setText(name);
		titleBar.setTitle("商家主页 | " + name);
		shopNotice.setText(notice);
		// The address is rendered underlined to mark it as tappable; the listener below opens the
		// map.
		shopAddress.setText(Html.fromHtml("<u>"+address+"</u>"));
		shopPhone.setText(phone);
		shopService.setText(service);

		// Normalised here because the description dialog below reads desc at click time, not at
		// bind time.
		desc = desc == null ? "" : desc;
		if ( shopDesc != null ) {
			shopDesc.setText(desc);	
		}

		updateLikeButton();

		this.setTitle("商家页面："+name);

		if (shopDesc != null ) {
			shopDesc.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new AlertDialog.Builder(ShopInfoActivity.this)
						.setTitle("商家信息")
						.setMessage(desc)	
						.setPositiveButton("确定", null)
						.create().show();
				}
			});
		}		

		// This replaces the mapClickListener attached in findViews with an equivalent listener. A
		// new one is created on every redraw.
		if ( shopAddress != null ) {
			shopAddress.setOnClickListener(new View.OnClickListener() {
			 	@Override 
				public void onClick(View v) { 
					Logger.log(logTag,"map click");

					Intent intent = new Intent(ShopInfoActivity.this, ShopMapActivity.class); 
					intent.putExtra("local_address", address);
					intent.putExtra("shop_name", name);
					intent.putExtra("city", city);
					intent.putExtra("gps_lng", gpsLng);
					intent.putExtra("gps_lat", gpsLat);
					intent.putExtra("keywords","{\"shop_id\":"+shopId+"}");
					startActivity(intent);
			 	} 
			});			
		}		
	}

	/**
	 * A collected shop shows the unlike image wired to the cancel flow; otherwise the like image
	 * is wired to the collect flow.
	 */
	void updateLikeButton() {
		if ( collected ) {
			likeImage.setImageResource(R.drawable.unlike);
			likeImage.setOnClickListener(unlikeClickListener);
		} else {
			likeImage.setImageResource(R.drawable.ilike);
			likeImage.setOnClickListener(likeClickListener);
		}
	}

	void loadShopInfoFromCache() {
		// Cache entries are keyed per shop, for example "shop_info:42" for shopId "42", and
		// written by onShopInfoLoaded.
		String oneVal = dataStore.getValue("shop_info:"+shopId);

		if ( oneVal != null ) {
			try {
				JSONObject jsonObj = new JSONObject(oneVal);

				// All seven strings are required. A missing key throws into the outer catch,
				// skipping showShopInfo, though fields assigned before it keep their new values.
				// The collect flag is not read from the cache, so collected stays false until the
				// server replies.
				name = jsonObj.getString("name");
				notice = jsonObj.getString("notice");
				address = jsonObj.getString("address");
				phone = jsonObj.getString("phone");
				service = jsonObj.getString("service");
				imgId = jsonObj.getString("img_id");
				desc = jsonObj.getString("desc");

				// Coordinates are optional. If gps_lng is absent, gps_lat is not read either and
				// both keep their previous values.
				try {
					gpsLng = jsonObj.getDouble("gps_lng");				
					gpsLat = jsonObj.getDouble("gps_lat");
				} catch ( Exception ee) {	
				}

				showShopInfo();	
			} catch(Exception e) {
			}
		}
	}

	/**
	 * Runs on the handler after each fetch. Success redraws the page; a null or ret=false reply
	 * shows the failure panel with the server msg when there is one.
	 */
	void onShopInfoResult() {
		try {
			if ( shopInfoResult != null && shopInfoResult.getBoolean("ret")) {
				showShopInfo();
			} else {
				String msgInfo = shopInfoResult == null ? "" : "原因："+shopInfoResult.getString("msg");

				retInfoText.setText("获取商家信息失败！"+msgInfo);
				loadResultView.setVisibility(LinearLayout.VISIBLE);		
			}

			loadingLayout.setVisibility(LinearLayout.GONE);
		} catch ( Exception e ) {
			Logger.log(logTag,""+(e!=null?e.getLocalizedMessage():"null"));
		}
	}

	final Handler handler = new Handler();
	final Runnable refreshUiTask = new Runnable() {
		@Override
		public void run() {
			onShopInfoResult();
			// Clearing busy after the UI update is what allows the next refresh or collect dialog.
			busy = false;
		}
	};
	final Runnable showTask = new Runnable() {
		public void run() {
			showToast("获取商家信息失败！请重试！", Toast.LENGTH_LONG);
		}
	};
	final Runnable reloadTask = new Runnable() {
		public void run() {
			requestShopInfo();
		}
	};

	View.OnClickListener likeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When checkLogin returns false it has already shown its own toast and started the
			// login screen.
			if ( ! checkLogin() ) {
				showToast("收藏商家请登录！", Toast.LENGTH_LONG);
				return;
			}

			showCollectDialog();
		}
	};

	View.OnClickListener unlikeClickListener = new View.OnClickListener() {
		@Override 
		public void onClick(View v) {
			if ( ! checkLogin() ) {
				showToast("取消收藏商家请登录！", Toast.LENGTH_LONG);
				return;
			}

			showCancelCollectDialog();
		}
	};

	/**
	 * Invoked from the HTTP callback. View changes are left to refreshUiTask via handler.post
	 * rather than done here.
	 */
	protected void onShopInfoLoaded(JSONObject jsonObj) {
		try {
			if ( jsonObj != null  && jsonObj.getBoolean("ret") ) {
				errorText = "";

				name = jsonObj.getString("name");
				notice = jsonObj.getString("notice");
				address = jsonObj.getString("address");
				phone = jsonObj.getString("phone");
				service = jsonObj.getString("service");
				imgId = jsonObj.getString("img_id");
				desc = jsonObj.getString("desc");
				// collect is required on the server path. If it is missing, the exception skips
				// the cache save and the post below, leaving busy set.
				collected = jsonObj.getBoolean("collect");

				try {
					gpsLng = jsonObj.getDouble("gps_lng");				
					gpsLat = jsonObj.getDouble("gps_lat");
					// city is read after both coordinates, so a missing gps field also leaves city
					// at its previous value.
					city = jsonObj.getString("city");
				} catch ( Exception ee) {	
				}

				boolean ret = saveShopInfo(shopId,jsonObj.toString());			
				Logger.log(logTag,"save shop_info to dbcache:"+ret);
			}	

			// Posted for failures too, so onShopInfoResult can show the error and busy is
			// released.
			handler.post(refreshUiTask);	
		} catch (Exception e ) {
			Logger.log(logTag,e.getMessage());
		}
	}

	protected void requestShopInfo() {
       // Drops overlapping calls from onCreate, the title-bar refresh and the retry view while one
       // request is outstanding.
       if ( ! busy ) {
      	   busy = true;
 
			loadingLayout.setVisibility(LinearLayout.VISIBLE);
			loadResultView.setVisibility(LinearLayout.GONE);		       	
      		String url = serverUrls.getUrl(R.string.shop_info_url);
      		Logger.log(logTag,"url:"+url);      	
      		HttpAsyncClient httpAsyncClient = new HttpAsyncClient(dataStore);

      		httpAsyncClient.postJson(url,
	 		 	 				new HttpCallback() {
									public void onResult(JSONObject jsonObj) {
				  						shopInfoResult = jsonObj;
				  						onShopInfoLoaded(shopInfoResult);
			  					 	}
		  					 },"shop_id",shopId,"from","user");
       }
	}

	protected void findViews() {

		shopLogo = (ImageView)findViewById(R.id.ShopLogo);
		likeImage = (ImageView)findViewById(R.id.ilike_img); 
		shopName = (TextView)findViewById(R.id.ShopName);
		shopNotice = (TextView)findViewById(R.id.ShopNotice);
		shopAddress = (TextView)findViewById(R.id.ShopAddress);
		// This listener is later replaced by showShopInfo's own address listener once data is
		// shown.
		shopAddress.setOnClickListener(mapClickListener);
 		shopPhone = (TextView)findViewById(R.id.ShopPhone);
		shopService = (TextView)findViewById(R.id.ShopService);
		takePhoneView = (View)findViewById(R.id.take_phone);
		shopDesc = (TextView)findViewById(R.id.ShopDesc);

		// tips		
		loadingLayout = (LinearLayout)findViewById(R.id.loading);
		loadText = (TextView)findViewById(R.id.loadText);
		loadResultView = (View)findViewById(R.id.load_result);
		retInfoText = (TextView)findViewById(R.id.ret_info);
		refreshView = (View) findViewById(R.id.refresh);

		refreshView.setOnClickListener(
			new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					requestShopInfo();			
				}
		});
		// Starts in the not-collected state; updateLikeButton corrects it once collected is known.
		likeImage.setOnClickListener(likeClickListener);
	}

	void showCollectDialog() {

		if ( ! busy ) {
			// busy blocks a shop refresh while the dialog is open. The cancel button clears it;
			// the confirm path is handed to CollectShopListener along with this activity.
			busy = true;		

			new AlertDialog.Builder(ShopInfoActivity.this)
			.setTitle("确定收藏该商家？")
			.setMessage("收藏该商家后，它将在“常用商家”列表中出现。方便您再次找到它！")
			.setPositiveButton("确定", new CollectShopListener(this))
			.setNegativeButton("取消", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						busy = false;
					}
			 })
			.create().show();
		}
	}

	/**
	 * Reads collectResult. A null or ret=false result leaves collected unchanged and shows a
	 * failure toast, including the server msg when there is one.
	 */
	void handleCollectResult() {
		try {
			JSONObject jsonObj = collectResult;

			if ( jsonObj != null && jsonObj.getBoolean("ret")) {
				Toast.makeText(ShopInfoActivity.this, "收藏商家成功！", Toast.LENGTH_LONG).show();
				collected = true;
				updateLikeButton();
			} else {
				String msgInfo = jsonObj == null ? "" : "原因："+jsonObj.getString("msg");

				Toast.makeText(ShopInfoActivity.this, "收藏商家失败！"+msgInfo, Toast.LENGTH_LONG).show();
			}
		} catch ( Exception e ) {
			Logger.log(logTag,""+e.getLocalizedMessage());
		}
	}	

	void showCancelCollectDialog() {

		if ( ! busy ) {
			// Same busy protocol as showCollectDialog, with the confirm path handed to
			// CancelCollectListener.
			busy = true;		

			new AlertDialog.Builder(ShopInfoActivity.this)
			.setTitle("确定取消收藏？")
			.setMessage("取消收藏该商家后，它将可能在“常用商家”列表中消失。！")
			.setPositiveButton("确定", new CancelCollectListener(this))
			.setNegativeButton("取消", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						busy = false;
					}
			 })
			.create().show();
		}
	}

	void handleCancelCollectResult() {
		try {
			JSONObject jsonObj = collectResult;

			if ( jsonObj != null && jsonObj.getBoolean("ret")) {
				Toast.makeText(ShopInfoActivity.this, "取消收藏商家成功！", Toast.LENGTH_LONG).show();
				collected = false;
				updateLikeButton();
			} else {
				String msgInfo = jsonObj == null ? "" : "原因："+jsonObj.getString("msg");

				Toast.makeText(ShopInfoActivity.this, "取消收藏商家失败！"+msgInfo, Toast.LENGTH_LONG).show();
			}
		} catch ( Exception e ) {
			Logger.log(logTag,""+e.getLocalizedMessage());
		}
	}

 	protected void initButtons() {
 		Button im = (Button) findViewById(R.id.im);
 		// The view with id buy is wired to the review flow, not to a purchase.
 		Button comment = (Button) findViewById(R.id.buy);
 		Button map_view = (Button) findViewById(R.id.map_view);

		im.setOnClickListener(new ImClickListener());
		comment.setOnClickListener(new CommentClickListener());
		map_view.setOnClickListener(mapClickListener);

		TakePhoneClickListener bq1 = new TakePhoneClickListener();
		// The call view is optional in the layout, hence the null check.
		if ( takePhoneView != null ) {
			takePhoneView.setOnClickListener(bq1);
		}
	}

    class TakePhoneClickListener implements View.OnClickListener {
        public void onClick(View v) {
      		// do some logging stuff
      		new InPhoneLogThread().start();

        	if ( checkFreeCallTimes() ) {
        		// ACTION_CALL dials the shop's number directly instead of opening the dialer.
        		Intent intent = new Intent(Intent.ACTION_CALL, 
                		Uri.parse("tel:"+phone));
           		startActivity(intent);
        	} else {
				// Duration 1 is Toast.LENGTH_LONG.
				Toast.makeText(ShopInfoActivity.this, "对不起！本版本只免费提供3次呼叫商家的服务。", 1).show();
        	}	
    	}
    }
  
	/**
	 * The counter in SharedPreferences is incremented on every check, allowed or refused, and the
	 * stored value from before the increment is compared. With a limit of 3, stored counts 0, 1
	 * and 2 allow a call; at 3 the call is refused and the counter becomes 4.
	 */
	boolean checkFreeCallTimes() {
	    int max_free_call_times =  getResources().getInteger(R.integer.free_call_times);
	    String store_name = "selnotia.shuiji.namespace";
	    SharedPreferences baseSettings = getSharedPreferences(store_name, MODE_PRIVATE);
	    SharedPreferences.Editor edit = baseSettings.edit();
	    int free_call_times = baseSettings.getInt("called_times",0);

	    Logger.log(logTag,"called_times:"+free_call_times);
	    edit.putInt("called_times", free_call_times+1);
	    edit.commit();

	    return free_call_times < max_free_call_times;
	}  

	class ImClickListener implements View.OnClickListener {
		@Override 
		public void onClick(View v) { 
			// Checks run in order: trial version, then login, then a non-empty shopId. Each
			// failure returns without opening the message screen.
			if ( isTrialVersion() ) {
				showToast("试用版不支持和商家私信！", 1);
				return;
			}

			if ( ! checkLogin() ) {
				showToast("请先登录本大爷在跟商家联系！", Toast.LENGTH_LONG);
				return;
			}

			Intent imIntent = new Intent(ShopInfoActivity.this, HttpImActivity.class); 
			imIntent.putExtra("shop_id", shopId);
			Logger.log(logTag,"shop_id:"+shopId+"  start MsgListActivity!");

			String title_desc = "您连续提交了2次跟商家联系的请求！";
			String dialog_title = "跟商家联系";
			String potive_button = "继续联系";
			String negative_button = "点错了...";

			if ( shopId == null || shopId.length() == 0 ) {
				Logger.log(logTag,"some thing wrong happed...");
				return;
			}

			// A non-null result means a repeat contact for this shop. The prepared intent then
			// goes through showDoubleCheckDialog instead of starting directly.
			String doubleTitleDesc = shoutMsgCheckDblLocalTitleDesc(title_desc, shopId); 

			if ( doubleTitleDesc != null ) { // we got double!
				Logger.log(logTag,"we got double! shopId:"+shopId+" title:"+doubleTitleDesc);

				showDoubleCheckDialog(ShopInfoActivity.this,
					dialog_title,
					doubleTitleDesc,
					potive_button,
					negative_button,
					imIntent);
			} else {
				startActivity(imIntent);
			}
		}
	}	

	class CommentClickListener implements View.OnClickListener {
		@Override 
	 	public void onClick(View v) { 
			if ( isTrialVersion() ) {
				showToast("试用版不能发布商家评论！", 1);					
				return;
			}

			// This local shadows the keywords field. It stays null only if building the JSON
			// throws.
			String keywords = null;

			try {
				keywords = (new JSONObject()).put("shop_id", shopId).toString();
			} catch (Exception e) {
			}

			Intent commentIntent = new Intent(ShopInfoActivity.this, ShuijiSubmitActivity.class); 
			commentIntent.putExtra("local_address", address);
			commentIntent.putExtra("keywords", keywords);

			String title_desc = "您今天已经发布了2次商家评论。";
			// Whether the review screen opens directly or after a confirm dialog is decided by
			// CommentDoubleCheck.
			CommentDoubleCheck.shoutDoDoubleCheckDialog(ShopInfoActivity.this,
											   keywords,
											   title_desc,
											   commentIntent);			
		}
	}

	View.OnClickListener mapClickListener = new View.OnClickListener() {
	 	@Override 
		public void onClick(View v) { 
			Logger.log(logTag,"map click");

			Intent intent = new Intent(ShopInfoActivity.this, ShopMapActivity.class); 
			intent.putExtra("local_address", address);
			intent.putExtra("shop_name", name);
			intent.putExtra("city", city);
			intent.putExtra("gps_lng", gpsLng);
			intent.putExtra("gps_lat", gpsLat);
			// The shop id is concatenated unquoted into the JSON-shaped keywords extra.
			intent.putExtra("keywords","{\"shop_id\":"+shopId+"}");
			startActivity(intent);
	 	} 
	};

	/**
	 * Counts as logged in only when the stored login_phone equals the stored ibg_udid; a null
	 * login_phone fails.
	 */
	boolean checkLogin() {		
		boolean ret = true;
	    String login_phone = null;

		login_phone = dataStore.getValue("login_phone");
        // This overwrites the inherited udid field, which uploadInPhoneLog later sends as
        // phone_uid and s_udid.
        udid = dataStore.getValue("ibg_udid");

	    Logger.log(logTag,"udid:"+login_phone+" ibg_udid:"+udid);

	    if ( !(login_phone != null && login_phone.equals(udid)) ) {
	    	ret = false;

        	Toast.makeText(this, getResources().getString(R.string.not_login_info2),Toast.LENGTH_LONG).show(); 
        	// Login is opened for a result with request code 1, while the caller aborts its own
        	// action.
        	startActivityForResult(new Intent(this, UserLoginActivity.class), 1);
	    }
	    return ret;
	}

	double appGpsLng = 0;
	double appGpsLat = 0;
	String locAddr = null;
	String userName = null;
	String userPhone = null;
	String userAddress = null;

	/**
	 * Each application extra is read in its own try, so a missing or wrongly typed value leaves
	 * that field at its previous value.
	 */
	void loadGpsInfo() {		
		SelnotiaApplication ibApp = (SelnotiaApplication)getApplication();

		try {
			appGpsLng = (Double)ibApp.getExtra("gps_lng");
		} catch (Exception e) {
			Logger.log(logTag,""+(e!=null?e.getLocalizedMessage():"null"));			
		}
		try {
			appGpsLat = (Double)ibApp.getExtra("gps_lat");
		} catch (Exception e) {
			Logger.log(logTag,""+(e!=null?e.getLocalizedMessage():"null"));			
		}
		try {
			locAddr = (String)ibApp.getExtra("loc_addr");
		} catch (Exception e) {
			Logger.log(logTag,""+(e!=null?e.getLocalizedMessage():"null"));			
		}
		// A position whose absolute longitude plus latitude is under 0.1 counts as no fix. For
		// example, 0.03 and 0.05 sum to 0.08, so the last values saved in dataStore are used.
		if ( Math.abs(appGpsLng)+Math.abs(appGpsLat) < 0.1 ) {
			Logger.log(logTag,"from the selnotiaDb  get last gps_info!");
			String gps_lng = dataStore.getValue("gps_lng");
			String gps_lat = dataStore.getValue("gps_lat");
			locAddr = dataStore.getValue("loc_addr");
			
			if ( gps_lng != null && gps_lat != null ) {
				appGpsLng = Double.parseDouble(gps_lng);
				appGpsLat = Double.parseDouble(gps_lat);
				locAddr = locAddr != null && !locAddr.equals("null") && locAddr.length() >= 3 ? locAddr : "未知地点";
			}
		}

		// Any address that is null, the literal text null, or shorter than 3 characters becomes
		// the placeholder text.
		locAddr = locAddr != null && !locAddr.equals("null") && locAddr.length() >= 3 ? locAddr : "未知地点";
	}

	void loadUserInfo() {
		userName = dataStore.getValue("user-name");
		userPhone = dataStore.getValue("user-phone");
		userAddress = dataStore.getValue("p-user-address");

		// Nulls become empty strings so the upload always sends a string for each user field.
		userName = (userName == null) ? "" : userName;
		userPhone = (userPhone == null) ? "" : userPhone;
		userAddress = (userAddress == null) ? "" : userAddress;
	}

	// retries the call log upload up to three more times
	class InPhoneLogThread extends Thread {
		public void run() {
			// The exit test runs after each attempt, so uploads are tried for i from 0 to 3 and
			// stop at the first success.
			for ( int i=0; ;i++) {	
				if ( uploadInPhoneLog() || i > 2 ) {
					break;
				}
			}
		}
	}

	/**
	 * Runs on the logging thread and reloads GPS and user info on every attempt. udid is whatever
	 * checkLogin last stored.
	 */
	boolean uploadInPhoneLog() {

		boolean ret = false;
		String url = serverUrls.getUrl(R.string.in_phone_log_url);

		Logger.log(logTag,"url:"+url);
		loadGpsInfo();
		loadUserInfo();

		JSONObject saveObj = HttpUtil.postForJson(url,
										"gps_lng",appGpsLng,
										"gps_lat",appGpsLat,
										"gps_addr",locAddr,
										"phone_uid",udid,
										"name",userName,
										"phone",userPhone,
										"user_addr",userAddress,
										"shop_id",shopId,
										"shop_phone",phone,
										"s_id", sessionId,
										"s_udid",udid
										);
		try {
			Logger.log(logTag,"save-in-phone-json:"+saveObj);
			// A null reply or one without ret ends in the catch and leaves the result false, which
			// makes the thread retry.
			ret = saveObj.getBoolean("ret");
		} catch(Exception e) {
		}

		return ret;
	}
}
