/*
 * Shows one shop's header and a paged list of its services, and lets the user pick quantities for
 * each item. onCreate loads the last stored GPS fix and the intent extras, then builds the views,
 * title bar and item dialog before requesting the first page. Shop details come from the intent,
 * or else the cached JSON, or else the server, and each path ends in bindShopInfo. Pages arrive
 * through loadServices, parseServices and updateServiceList, which share serviceItems, pageIndex,
 * loadedCount and the isLoading flag. Scrolling to the last row asks for the next page, and
 * pageIndex -2 stops further requests.
 */
package selnotia.basic;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotia.imagecache.BitmapHolderDrawable;
import com.selnotia.imagecache.ImageCallback;
import com.selnotia.imagecache.ShopImageLoader;
import com.eltevio.dgc.util.prefs.AppPrefs;

import selnotia.db.LocalDb;
import selnotia.imgtop.R;
import selnotia.http.HttpAsyncClient;
import selnotia.http.HttpUtil;
import selnotia.util.GeoUtil;
import selnotia.util.Logger;
import selnotia.util.StringUtils;
import selnotia.widget.ImageViewComm;
import selnotia.widget.LoadingStatusLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopServiceActivity extends SelnotiaBaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	
	public static String logTag = "ShopServiceActivity-TAG";
	
	/**
	 * Rebuilt on each successful page in updateServiceList, always over the same serviceItems
	 * list.
	 */
	ShopServiceAdapter serviceAdapter;
	
	/**
	 * Grows across pages; a row position in the list is also an index into this list.
	 */
	private List<ShopServiceInfo> serviceItems;
	
	OrderInfoAdapter  helper = null;
	
	private ListView listView = null;
	
	View headerView = null;
	View footerView = null;
	
	AlertDialog  orderDialog = null;
	AlertDialog  orderResultDialog = null;
	
	LoadingStatusLayout loadingStatusLayout = null;
	
	View   loadingView = null;
	TextView resultTextView = null;
	View loadResultView = null;
	TextView retInfoView = null;
	ImageView refreshButton = null;
	
	/**
	 * Guard so repeated onScroll calls while a page request is pending do not start more requests.
	 */
	boolean  isLoading = false;
	boolean  needRefreshOnResume = false;

	View dialogView = null;
	AlertDialog dialog = null;
	
	//service dialog views
	ImageView dialogServiceImage;
	View dialogMinusButton;
	View dialogPlusButton;
	TextView dialogNameView;
	TextView dialogPriceView;
	TextView dialogNumberView;
	TextView dialogDescView;
	
	//receiver views
	TextView receiverNameView;
	TextView receiverPhoneView;
	TextView receiverAddressView;
	TextView receiverSummaryView;
	
	//shop-info-view 
	View shopInfoView = null;
	ImageView shopLogoView = null;
	TextView  shopNameView = null;
	TextView  shopNoticeView = null;
	TextView  shopAddressView = null;
	TextView  shopDistanceView =  null;
	TextView  moreInfoView = null;
	Double    lastDistance = 0.0;
	
	
	protected  Intent  launchIntent = null;
	LocalDb  userInfoStore = null;
	
	//from intent
	String shopId = null;
	String imgId  = null;
	/**
	 * Overwritten in initFromIntent by the "keywords" extra, which is null when the intent does
	 * not carry it.
	 */
	String  keywords= "外卖";
	String shopName = null;
	String shopNotice = null;
	String shopAddress = "";
	String shopDistance = "";
	String shopPhone = null;
	
	boolean  hasGps = false;
	int unusedCount = 0;
	double gpsLng = 0.0;
	double gpsLat = 0.0;
	double shopLng = 0.0;
	double shopLat = 0.0;
	String gpsAddress = null;
	
	//http-server
	JSONObject  listResult = null;
	
	Drawable  shopLogoDrawable = null;
	
	
	//paging
	int  pageIndex = 0;
	int  pageSize = 10;
	/**
	 * Item count before the current request; updateServiceList uses it to choose between a
	 * full-screen error and a footer error, and to restore scroll position.
	 */
	int loadedCount = 0;

	ShopImageLoader  shopImageLoader = null;
	ShopImageLoader  serviceImageLoader = null;
	
	View.OnClickListener    detailClickListener = new ShopDetailClickListener(this);
	
	//title-bar
	TextView  innerTitleView = null;
	 
	//user-info
	String userName = null;
	String userPhone = null;
	String userAddress = null;
	
	final Runnable showShopInfoTask = new ShowShopInfoTask(this);
	
	JSONObject  shopInfoResult = null;
	
	//process-related
	boolean  isFetchingShopInfo = false;
	/**
	 * Created while the activity is constructed, so posted runnables run on the thread that built
	 * the activity.
	 */
	final Handler  uiHandler = new Handler();

	
	final Runnable  servicesLoadedTask = new ShopServiceLoadRunnable(this);
	final Runnable  callbackTask = new CallbackRunnable(this);

	View.OnClickListener receiverClickListener = new ReceiverClickListener(this);
	
	View loadingOverlay = null;
	
	View  orderFailView = null;
	TextView  orderTextView = null;
	ImageView  orderImageView = null;
	
	boolean  isOrdering = false;
	
	JSONObject orderJson = null;

	
	/**
	 * Order matters: the GPS fix must load before initFromIntent so cached shop coordinates can
	 * produce a distance, and initViews must run before initTitleBar, whose title view the first
	 * bindShopInfo call still sees as null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_service2);
		
		shopImageLoader = new ShopImageLoader(this);
		shopImageLoader.defaultBitmap = shopImageLoader.loadResourceBitmap(R.drawable.shop_g_1);
		serviceImageLoader = new ShopImageLoader(this);
		serviceImageLoader.defaultBitmap = serviceImageLoader.loadResourceBitmap(R.drawable.shop_service_g_1);
		
		loadLastGps();
		launchIntent = getIntent();
		initFromIntent();
		
		setTitle(shopName + "的服务菜单");
		
		listView = (ListView) findViewById(R.id.list);
		Logger.log(logTag, "listView:" + listView);
		
		initViews();
		initTitleBar();
		initServiceDialog();
		
		userInfoStore = new LocalDb(this);
		
		bindButtons();
		resetServiceList();
		loadServices();
	}
	
	
	/**
	 * Must run before the first loadServices so paging starts at begin 0 with no stored items.
	 */
	void resetServiceList(){
		serviceItems = null;
		serviceAdapter = null;
		pageIndex = 0;
		loadedCount = 0;
	}
	
	
	/**
	 * Each extra is null when absent. A missing address, notice, phone, name or image id sends the
	 * code to the cache first, and to the server only when no cache entry can be parsed.
	 */
	public void initFromIntent(){
		shopId = launchIntent.getStringExtra("shop_id");
		keywords = launchIntent.getStringExtra("keywords");
		shopName = launchIntent.getStringExtra("shop_name");
		imgId = launchIntent.getStringExtra("img_id");
		shopDistance = launchIntent.getStringExtra("distance");
		shopNotice = launchIntent.getStringExtra("shop_notice");
		shopPhone = launchIntent.getStringExtra("shop_phone");
		shopAddress = launchIntent.getStringExtra("shop_address");
		imgId = launchIntent.getStringExtra("img_id");
		
		//fall back to the cached shop info, then to the server
		if((shopAddress==null || shopNotice==null || shopPhone==null || shopName==null || imgId==null)
				&& !loadShopInfoFromCache()){
			fetchShopInfo();
		}
	}
	
	
	public void initViews(){
		
		loadingStatusLayout = new LoadingStatusLayout(this);
		
		listView.addFooterView(loadingStatusLayout, null, false);
		
		loadingStatusLayout.setRefreshListener(
				new ShopServiceRefreshListener(this));
		
		loadingView = findViewById(R.id.loading);
		loadResultView = findViewById(R.id.load_result);
		
		retInfoView = (TextView)findViewById(R.id.ret_info);
		refreshButton   = (ImageView)findViewById(R.id.refresh);
		refreshButton   .setOnClickListener(new ShopServiceConfirmListener(this));
		
		shopInfoView    = findViewById(R.id.shop_info);
		shopInfoView    .setOnClickListener(new ShopInfoViewClickListener(this));
		
		shopLogoView    = (ImageView) findViewById(R.id.shop_logo);
		shopNameView    = (TextView)findViewById(R.id.shop_name);
		shopNoticeView  = (TextView)findViewById(R.id.shop_notice);
		shopAddressView = (TextView)findViewById(R.id.shop_etc);
		shopDistanceView = (TextView) findViewById(R.id.distance);
		moreInfoView = (TextView) findViewById(R.id.more_info);
		
		bindShopInfo();
	}
	
	
	/**
	 * Called both at startup and after remote shop info arrives, so it must tolerate missing
	 * fields. The literal string "null" for the address becomes empty. An image id of null or "0"
	 * uses the bundled logo; otherwise a holder drawable wraps the loader's current bitmap, and
	 * ShopLogoCallback swaps in the real one later.
	 */
	void bindShopInfo(){
	     
		shopAddress = (shopAddress != null && !shopAddress.equals("null")) ? shopAddress : "";
		shopLogoDrawable = (imgId != null && !imgId.equals("0")) ?
				new BitmapHolderDrawable( shopImageLoader.loadShopImage(imgId, new ShopLogoCallback()) ) :
					getResources().getDrawable(R.drawable.shop_g);
		
		// For example, with no name and shop id 42 the name becomes the fixed prefix followed by
		// "(ID:42)".
		shopName = (shopName == null) ? ("商家(ID:" + shopId +")") : shopName;
		
		((ImageViewComm)shopLogoView).loadImage(imgId,true);
	
		if (shopLogoDrawable!=null){
			shopLogoView.setBackgroundDrawable(shopLogoDrawable);
		}
		if(shopName!=null)
			shopNameView.setText(shopName);
		
		if(shopNotice!=null)
			shopNoticeView.setText(shopNotice);
		
		if(shopAddressView!=null)
			shopAddressView.setText(Html.fromHtml("<u>" + "@" + shopAddress + "</u>"));
		
		if(shopDistanceView!=null)
			shopDistanceView.setText(shopDistance);
		
		if(moreInfoView!=null)
			moreInfoView.setText("");
		
		if(shopAddressView!=null)
			shopAddressView.setOnClickListener(detailClickListener);

		// Null on the call from initViews because initTitleBar has not run yet; initTitleBar sets
		// the same text itself.
		if(innerTitleView!=null)
			innerTitleView.setText("商品菜单 | " + shopName);
	}
	
	
	void initTitleBar(){
		
		View view = findViewById(R.id.title_area);
		if(view!=null)
			view.setVisibility(View.VISIBLE);
			
		view = findViewById(R.id.ret_btn);
		
		innerTitleView = (TextView)findViewById(R.id.inner_title);

		if(innerTitleView!=null)
			innerTitleView.setText("商品菜单 | " + shopName);
		
		if(view!=null)
			view.setOnClickListener(new BackClickListener(this));
		
		view = findViewById(R.id.refresh_list);
		if(view!=null){
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new ShopServiceReloadListener(this));
		}
	}
	
	
	/**
	 * Stored values are read only when no fix is held, meaning the absolute longitude plus the
	 * absolute latitude is below 0.1, as with the initial 0.0 and 0.0. Parse errors from
	 * Double.parseDouble are not caught here.
	 */
	void loadLastGps(){
		if(Math.abs(gpsLng) + Math.abs(gpsLat)<0.1){
			Logger.log(logTag, "from the selnotiaDb " + " get last gps_info!");
			String longitude = dataStore.getValue("gps_lng");
			String latitude  = dataStore.getValue("gps_lat");
			gpsAddress  = dataStore.getValue("loc_addr");
			
			if(longitude!=null && latitude!=null){
				gpsLng = Double.parseDouble(longitude);
				gpsLat = Double.parseDouble(latitude);
				gpsAddress = (gpsAddress!=null && !gpsAddress.equals("null") && gpsAddress.length()>=3) ? gpsAddress : "未知地点";
			}
		}
		// Any address that is null, the literal "null", or shorter than three characters is
		// replaced by the placeholder place name.
		gpsAddress = (gpsAddress!=null && !gpsAddress.equals("null") && gpsAddress.length()>=3) ? gpsAddress : "未知地点";
	}
	
	
	/**
	 * Missing values become empty strings, so the report request never sends null for them.
	 */
	void  loadUserInfo(){
		userName = userInfoStore.getValue("user-name");
		userPhone = userInfoStore.getValue("user-phone");
		userAddress = userInfoStore.getValue("p-user-address");
		
		userName = (userName==null) ? "" : userName;
		userPhone = (userPhone==null) ? "" : userPhone;
		userAddress = (userAddress==null) ? "" : userAddress;
	}
	
	
	/**
	 * Reads the JSON stored under "shop_info:" plus the shop id. A missing name, notice, address,
	 * phone or img_id key throws, so the method returns false, but fields assigned before that key
	 * stay changed.
	 */
	boolean   loadShopInfoFromCache(){
		
		boolean loaded = false;
		String shopInfoStr = dataStore.getValue("shop_info:" + shopId);
		
		if(shopInfoStr!=null){
			try {
				JSONObject shopInfo = new  JSONObject(shopInfoStr);

				shopName = shopInfo.getString("name");
			    shopNotice=shopInfo.getString("notice");
			    shopAddress=shopInfo.getString("address");
			    shopPhone=shopInfo.getString("phone");
			    imgId=shopInfo.getString("img_id");
			    
			    //lat		=	纬度
			    //lng		=	经度
			    try{
			    	shopLng = shopInfo.getDouble("gps_lng");
			    	shopLat = shopInfo.getDouble("gps_lat");
			    	shopDistance = StringUtils.formatDistance( (int)GeoUtil.distance(shopLng, shopLat,gpsLng,gpsLat) );
			    }catch(Exception e){
			    	//do nothing
			    }
			    loaded = true;

			} catch (Exception e) {
			}
		}		
		
		return loaded;
	}
	
	
	
	void reloadShopInfo(){
		   applyShopInfo(shopInfoResult);
	}
	
	
	/**
	 * The flag allows only one request per activity; nothing shown here clears it, so later calls
	 * do nothing.
	 */
	protected  void  fetchShopInfo(){
		
		if(!isFetchingShopInfo){
			isFetchingShopInfo = true;
		    Logger.log(logTag, "get shop_info from remote-server!");
		
		    String url = serverUrls.getUrl(R.string.shop_info_url );
		    Logger.log(logTag, "url:" + url);
		
		    HttpAsyncClient client = new HttpAsyncClient(dataStore);
		    
		    client.postJson(url, new ShopInfoCallback(this), "shop_id",shopId,"from","user");
		}
	}
	
	
	/**
	 * Accepted only when "ret" is true; the same field set as the cache path is then copied,
	 * saved, and rebound to the views. If "ret" is false, the toast adds the server's "msg". An
	 * exception from a missing key is only logged.
	 */
	protected void applyShopInfo( JSONObject shopInfo ){
	    
		try {
			if(shopInfo!=null && shopInfo.getBoolean("ret")){

				shopName 	=	shopInfo.getString("name");
			    shopNotice	=	shopInfo.getString("notice");
			    shopAddress	=	shopInfo.getString("address");
			    shopPhone	=	shopInfo.getString("phone");
			    imgId		=	shopInfo.getString("img_id");
			    try{
			    	shopLng = shopInfo.getDouble("gps_lng");
			    	shopLat = shopInfo.getDouble("gps_lat");
			    	shopDistance = StringUtils.formatDistance( (int)GeoUtil.distance(shopLng, shopLat,gpsLng,gpsLat) );
			    }catch(Exception e){}
			    //lat		=	纬度
			    //lng		=	经度

				boolean saved = saveShopInfo(shopId, shopInfo.toString());
			    Logger.log(logTag, "save shop_info to dbcache:"+saved);

				bindShopInfo();
			    Logger.log(logTag, "get-shop-info from network success!");

			}else{
				Toast.makeText(this, "获取商家信息失败！" + (shopInfo!=null ? ("原因:" + shopInfo.getString("msg")) : ""),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Logger.log(logTag, e.getMessage());
		}
	}

	
	
	/**
	 * Successful pages rebuild the adapter over the accumulated items and reselect the last
	 * previously loaded row. For example, with loadedCount 10 the list jumps to row 9, near where
	 * the new page begins.
	 */
	void updateServiceList(){
		try{
			
		loadingStatusLayout.hideAll();
		loadResultView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		
		if(listResult!=null && listResult.getBoolean("ret")){
			
			serviceAdapter  = new  ShopServiceAdapter(this, serviceItems);
			listView.setAdapter(serviceAdapter);
			
			listView.setOnItemClickListener(this);
			
			
			listView.setOnScrollListener(this);
			
			int    selection = (loadedCount>0) ? (loadedCount-1) : 0;
			if(serviceItems != null && serviceItems.size() > 0){
				listView.setSelection(selection);
			}
			
			// The read-more footer is hidden once parseServices has set pageIndex to -2.
			if(pageIndex!=-2){
			    loadingStatusLayout.showReadMore();
			}
		}else{
			//如果还没获取到任何订单 显示网络失败页面
			if(loadedCount<=0){
				
			    String msg = (listResult!=null)?("原因："+listResult.getString("msg")):"";
			    retInfoView.setText("无法获取商品菜单！" + msg);
			    loadResultView.setVisibility(View.VISIBLE);
			}else{
			//如果已经获取到部分订单　则在之前显示得基础上　显示网络错误 同时当被告知无更多订单之后 不再显示
				if(listResult!=null && listResult.getBoolean("not_have")){
					pageIndex = -2;
				}else{
					String msg = (listResult!=null)?("原因："+listResult.getString("msg")) : "";
					loadingStatusLayout.showError("无法获取商品菜单！" + msg);
				}
			}
		}
		loadingView.setVisibility(View.GONE);
		
		}catch(Exception e){
			Logger.log(logTag, "" + e.getLocalizedMessage());
		}
	}
	
	
	/**
	 * Skipped when paging has ended or a request is in flight. The first page shows the full
	 * loading view and later pages show the footer spinner. For example, pageIndex 2 with pageSize
	 * 10 asks for begin 20 and len 10.
	 */
	protected void  loadServices(){
		
		if(pageIndex!=-2){

			Logger.log(logTag, "bLoading:" + isLoading);
		
			if(!isLoading){
				isLoading = true;
			
				loadedCount =  (serviceItems == null) ? 0 : serviceItems.size();
			    loadResultView.setVisibility(View.GONE);
			    if(loadedCount<=0)
			        loadingView.setVisibility(View.VISIBLE);
			    else
			    	loadingStatusLayout.showLoading();
			
			    String url = serverUrls.getUrl(R.string.shop_services_url );
				Logger.log(logTag, "url:" + url);
				
				HttpAsyncClient client = new HttpAsyncClient(userInfoStore);
		    	
		    	client.postJson(url, new  ServicesCallback(this), "shop_id", shopId, "begin",pageIndex * pageSize,"len",pageSize);
		    }
		}
	}
	
	
	/**
	 * Appends one page of items to serviceItems; each starts with count "0" and price text "￥" +
	 * price + "/" + unit, so price 12 with unit kg gives "￥12/kg". An exception stops the page
	 * part way, leaving the items added before it.
	 */
	void parseServices(JSONObject service_info){
		
		try{
			if (service_info!=null && service_info.getBoolean("ret")) {

				JSONArray list = service_info.getJSONArray("list");
				
				if (serviceItems==null)
					serviceItems = new ArrayList<ShopServiceInfo>();

				if (list != null) {
					for (int i = 0; i < list.length(); ++i) {
						JSONObject serviceJson = list.getJSONObject(i);

						ShopServiceInfo info = new ShopServiceInfo();

						info.setName(serviceJson.getString("name"));
						info.setCount("0");
						info.setPriceText("￥" + serviceJson.getString("price")
								+ "/"
								+ serviceJson.getString("unit"));

						// get rather than getString, so a numeric or string id both become text.
						info.setServiceId("" + serviceJson.get("service_id"));
						info.setUnit(serviceJson.getString("unit"));
						info.setPrice(serviceJson.getString("price"));
						String imgId = serviceJson.getString("img_id");
						info.imgId = imgId;
						System.currentTimeMillis();
						// Same rule as the shop logo: null or "0" uses the bundled image, and
						// otherwise a placeholder is replaced by ServiceImageCallback when the
						// bitmap arrives.
						Drawable srvDrawable = (imgId != null && !imgId.equals("0")) ? 
								new BitmapHolderDrawable( serviceImageLoader.
										    loadShopImage(imgId, new ServiceImageCallback(info)) )
										    : getResources().getDrawable(
			    		                             R.drawable.shop_service_g);
						
						info.setDrawable(srvDrawable);
						
						
						// The description is optional, so a missing "info" key leaves it unset
						// without dropping the item.
						try{
					    info.setInfo(serviceJson.getString("info"));
						}catch(Exception e){ }
					    serviceItems.add(info);
					}
				}

				//如果一页都未满 说明无更多内容可以加载
				if (list == null || list.length()<pageSize)
					pageIndex = -2;
				else
					++pageIndex;
			}
		} catch (Exception e) {
			Logger.log(logTag, "" + ((e!=null)? e.getLocalizedMessage() : "null"));
			isLoading = false;
		}
		
	}
	
	
	/**
	 * Login counts as valid only when the stored login phone equals the stored device id.
	 * Otherwise a toast is shown and the login screen opens with request code 1, which
	 * onActivityResult answers by calling initDeviceUdid. The udid field is refreshed as a side
	 * effect.
	 */
	boolean   checkLogin(){
		
		boolean  isLogin = true;
		
		final String loginUdid = dataStore.getValue("login_phone");
		udid = dataStore.getValue("ibg_udid");
		
		Logger.log(logTag, "udid:"+loginUdid+" ibg_udid:"+udid);
		
		//不正确得登陆状态
		if (loginUdid==null || !loginUdid.equals(udid)){
			Toast.makeText(this, getResources().getString(R.string.not_login_info2), Toast.LENGTH_LONG).show();
			
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivityForResult(intent, 1);
			
			isLogin = false;
		}
		
		return isLogin;
	}

	
	
    /**
     * Runs the blocking report off the calling thread.
     */
    class  ReportThread extends Thread{
    	
    	@Override
    	public void run(){
    		//retry the report up to three times
    		for(int i = 0; !reportInPhone() && i<3; ++i){
    		}
    	}
    }
	
	
	/**
	 * All four views are dereferenced without null checks, so the layout must contain each id.
	 */
	void  bindButtons(){
		View serviceImage = findViewById(R.id.service_im);
		
		TextView buyButton = (TextView) findViewById(R.id.buyIt);
		View inPhoneButton = findViewById(R.id.take_phone_btn);
		
		View viewMap = findViewById(R.id.view_map);
		
		serviceImage   .setOnClickListener(new  ServiceImageClickListener(this));
		inPhoneButton  .setOnClickListener(new  TakePhoneClickListener(this));
		buyButton      .setOnClickListener(new  BuyClickListener(this));
		
		viewMap    .setOnClickListener(detailClickListener);
	}
	
	/**
	 * The counter is increased and committed on every call, and the result compares the value from
	 * before the increase. With a limit of 3, calls see 0, 1 and 2 and return true, and the fourth
	 * sees 3 and returns false.
	 */
	boolean  checkFreeCallTimes(){
		int  times = this.getResources().getInteger(R.integer.free_call_times);
		
		SharedPreferences settings = getSharedPreferences("selnotia.shuiji.namespace", 0);
		
		SharedPreferences.Editor editor = settings.edit();
		
		int  calledTime = settings.getInt("called_times", 0);
		Logger.log(logTag, "called_times:"+calledTime);
				
		editor.putInt("called_times",calledTime + 1);
		editor.commit();

		return  (calledTime<times);
	}
	
	
	/**
	 * Blocking request, so it is called from ReportThread. GPS and user info are reloaded first so
	 * the report holds current values. A null or malformed reply, or one without "ret", is caught
	 * and counts as failure.
	 */
	boolean   reportInPhone(){
		
		boolean  bSuccess = false;
		String url = serverUrls.getUrl(R.string.in_phone_log_url);
		Logger.log(logTag, "url:"+url);
		
		loadLastGps();
		loadUserInfo();
		
		JSONObject  jobj = HttpUtil.postForJson(url, 
				 "gps_lng",gpsLng,"gps_lat",gpsLat,"gps_addr",gpsAddress,
				 "phone_uid",udid,
				 "name",userName,"phone",userPhone,"user_addr",userAddress,
				 "shop_id",shopId,
				 "shop_phone",shopPhone,
				 "s_id",sessionId, "s_udid", udid );
		
		try {
			Logger.log(logTag, "save-in-phone-json:"+jobj);
			bSuccess = jobj.getBoolean("ret");
		} catch (Exception e) {
			
		}
		
		return bSuccess;
	}
	
   /**
    * Reads the "p-user-" receiver keys, not the "user-" keys used by loadUserInfo; the address key
    * is shared. If any field is empty, a toast is shown and the calling thread then pauses for
    * 1500 ms.
    */
   void showReceiver(){
    	
		String username = userInfoStore.getValue("p-user-name");
		String userphone = userInfoStore.getValue("p-user-phone");
		String useraddr = userInfoStore.getValue("p-user-address");
		
		username = (username==null) ? "" : username;
		userphone = (userphone==null) ? "" : userphone;
		useraddr = (useraddr==null) ? "" : useraddr;
		
		receiverNameView.setText(username);
		receiverPhoneView.setText(userphone);
		receiverAddressView.setText(useraddr);
		
		String summary = username + ","+userphone+","+useraddr;
		receiverSummaryView.setText(Html.fromHtml("<u>" +"("+summary + ")" +"</u>"));
		
		receiverSummaryView.setOnClickListener(receiverClickListener);
		
		if(username.equals("") || userphone.equals("") || useraddr.equals("") ){
		   Toast.makeText(this, "默认收货人为空，将进入编辑页面", 
				      Toast.LENGTH_LONG).show();
		   
		   try{  Thread.sleep(1500); }catch(Exception e){}
		}	
    }
    
    
	/**
	 * Results without a data intent are ignored entirely. Codes 0 and 2 refresh the receiver views
	 * and code 1 follows the login screen opened by checkLogin.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data == null)
			return;

		Logger.log("dbg", "onActivityResult: req:" + requestCode + " ret:" + resultCode + " intent:" + data);
		if (requestCode == 0) {
			showReceiver();
		} else if (requestCode == 1) {
			initDeviceUdid();
		} else if (requestCode == 2) {
			showReceiver();
		}
	}
    
    
	@Override
	public void  onResume(){
		super.onResume();
		
		// Only acts when needRefreshOnResume has been set to true; it starts out false.
		if (needRefreshOnResume){
		showReceiver();
    	initDeviceUdid();
		}
	}
    
    
	/**
	 * Reads orderJson, which must be set before this runs. Success dismisses the result dialog,
	 * opens the order detail screen for the returned "order_id" and finishes this activity.
	 * Failure shows the server "msg" in the fail view and a toast.
	 */
	protected  void  handleOrderResult( ){
		
		try {
			loadingOverlay.setVisibility(View.GONE);
			
			if(orderJson != null && orderJson.getBoolean("ret")){
    		
	    		if(orderResultDialog!=null){
	    			
	    			setDialogShowing(orderResultDialog, true);
	    			
	    			orderResultDialog.dismiss();
	    		}
    		
	    		Toast.makeText(this,  "下单成功，请耐心等待商家回应...", 
	    				Toast.LENGTH_LONG).show();
	    		
	    		Intent  i = new  Intent(this, MyOrderInfoActivity.class);
	    		i.putExtra("order_id",orderJson.getString("order_id"));
	    		startActivity(i);
			    finish();
			}else{
				String msg = (orderJson != null) ? "原因："+orderJson.getString("msg") : "";
				retInfoView.setText("下单失败单失败！" + msg);
				orderFailView.setVisibility(View.VISIBLE);
				
				Toast.makeText(this, "下单失败！" + msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Logger.log(logTag ,  "" + (e!=null ? e.getMessage() : "null"));
		}
	}
    
	
	
    /**
     * The footer counts toward totalItemCount. For example, first 5, visible 6 and total 11
     * triggers a load; repeated triggers while loading are absorbed by loadServices.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
    		int visibleItemCount, int totalItemCount) {
    	
        //满足此条件 表明 视图已经到了最后一条item 0 1 2 得类推  
    	//判断是否滚到最后一行 
        if (firstVisibleItem+visibleItemCount == totalItemCount && totalItemCount!=0) {     
        	loadServices();
        }  
    }  
	
    
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}


	/**
	 * Positions map straight onto serviceItems because no header is added and the footer is not
	 * selectable.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger.log(logTag, "into onItemOnclick:" + position + "," + id + "  minus:"+R.id.minus);
		
		showServiceDialog(serviceItems.get(position));
	}

	
	/**
	 * One dialog is built once and reused; showServiceDialog rebinds its views and the +/-
	 * listeners for each item.
	 */
	void  initServiceDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater factory = LayoutInflater.from(this);
		
		dialogView = factory.inflate(R.layout.shop_service_item3,null);
		
		dialogServiceImage = (ImageView)dialogView.findViewById(R.id.ServiceImg);
		dialogMinusButton = dialogView.findViewById(R.id.minus);
		dialogPlusButton = dialogView.findViewById(R.id.plus);
		dialogNameView = (TextView)dialogView.findViewById(R.id.name);
		dialogPriceView = (TextView)dialogView.findViewById(R.id.price);
		dialogNumberView = (TextView)dialogView.findViewById(R.id.number);
		dialogDescView = (TextView)dialogView.findViewById(R.id.desc);
		
		builder.setTitle("查看商品、服务:");
		builder.setView(dialogView);
		
		builder.setPositiveButton("确定", new ServiceDialogOkListener(this));

		dialog = builder.create();
	}
	
	
	void   showServiceDialog(ShopServiceInfo info) {
		
		if (info != null) {
			
			dialogServiceImage.setImageDrawable(info.getDrawable());
			dialogNameView.setText( "" + info.getName() );//网络分析得到
			dialogPriceView.setText(info.getPriceText());//网络分析得到
			dialogNumberView.setText( "" + info.getCount());//本地数据的累计
			String d = info.getInfo();
			d = (d==null) ? "" : d;
			dialogDescView.setText(d);//网络分析得到
			dialogMinusButton.setOnClickListener(new MinusClickListener(info));
			dialogPlusButton.setOnClickListener(new PlusClickListener(info));
			
			dialog.show();
		}
	}

	
	/**
	 * Negative counts are treated as 0 before adding one. notifyDataSetChanged lets the list row
	 * show the same count as the dialog.
	 */
	class PlusClickListener implements android.view.View.OnClickListener {
		ShopServiceInfo  serviceInfo = null;
		
		public PlusClickListener(ShopServiceInfo info){
			serviceInfo = info;
		}
		@Override
		public void onClick(View v) {
			int count = Integer.parseInt(serviceInfo.getCount());
			
			count = (count < 0) ? 0 : count;
			++count;
			//增加统计数目
			serviceInfo.setCount("" + count);
			dialogNumberView.setText("" + count);
			
			Logger.log(logTag, "plus-onclick:" + count);
			//通知更新
			serviceAdapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * Never goes below 0: at 0 the count stays 0.
	 */
	class MinusClickListener implements android.view.View.OnClickListener {
		ShopServiceInfo  serviceInfo = null;
		
		public MinusClickListener(ShopServiceInfo info){
			serviceInfo = info;
		}
		@Override
		public void onClick(View v) {
			int count = Integer.parseInt(serviceInfo.getCount());
			count = (count > 0) ? (count - 1) : count;
			serviceInfo.setCount("" + count);
			dialogNumberView.setText("" + count);
			
			Logger.log(logTag, "minus-onclick:" + count);
			//通知更新
			serviceAdapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * Replaces the item's placeholder drawable and posts UpdateItemRunnable to uiHandler, so the
	 * list update runs on the handler's thread.
	 */
	public class  ServiceImageCallback implements ImageCallback{
		
		ShopServiceInfo  serviceInfo = null;
		
		public ServiceImageCallback(ShopServiceInfo info){
			serviceInfo = info;
		}
		@Override
		public void onImageLoaded(Bitmap b) {
			if (b != null && serviceInfo != null) {
				
				BitmapHolderDrawable drawable = new BitmapHolderDrawable(b);

				serviceInfo.setDrawable(drawable);
				
				uiHandler.post(new UpdateItemRunnable(ShopServiceActivity.this));
			}
		}
	}

	
	/**
	 * Sets the background directly inside the callback, without posting through uiHandler.
	 */
	public class ShopLogoCallback implements ImageCallback{
		@Override	
		public void onImageLoaded(Bitmap b) {
			if(b != null){
				
				BitmapHolderDrawable newDrawable = new BitmapHolderDrawable(b);
					
				shopLogoView.setBackgroundDrawable(newDrawable);
			}
		}
	}
}
