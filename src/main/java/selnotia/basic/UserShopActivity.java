/*
 * Screen listing the shops a logged-in user visits, fetched from the server with the current
 * location. loadShops checks login and refuses while the requesting flag is set. It then refreshes
 * the location from the application object or the last stored fix and posts the request.
 * parseShopList turns the JSON reply into ShopItem objects and posts updateListRunnable to the
 * handler; showShopList binds an adapter or shows the failure text. onResume re-checks login,
 * clearing the list on logout or reloading when the login state changed. Tapping a row opens that
 * shop's service screen.
 */
package selnotia.basic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotia.imagecache.BitmapHolderDrawable;
import com.selnotia.imagecache.ImageCallback;

import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpAsyncClient;
import selnotia.imgtop.R;
import selnotia.util.Logger;
import selnotia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserShopActivity extends SelnotiaBaseListActivity implements OnScrollListener,
	OnItemClickListener {
	
	public static String LOG_TAG = "UserShopActivity-TAG";
	
	private ListView shopList;
	/**
	 * Built by parseShopList and shared with the adapter, so clearing it in onResume empties the
	 * visible list once notifyDataSetChanged runs.
	 */
	private List<ShopItem> shops = null;
	private List<ShopItem> cachedShops = null;
	ShopListAdapter adapter = null;
	
	View loadResult = null;
	TextView retInfo = null;
	View refreshButton = null;
	
	protected Intent intent = null;
	
	String intentUdid = null;
	
	LinearLayout loadingView = null;
	TextView loadText = null;
	
	View gpsArea = null;
	TextView gpsInfoText = null;
	
	String locAddr = null;
	
	/**
	 * The last server reply is kept so showShopList can read its ret and msg after the handler
	 * post.
	 */
	JSONObject shopListResult = null;
	
	/**
	 * Zero means no fix. updateLocation treats a summed absolute value below 0.1 as missing.
	 */
	double gpsLng = 0, gpsLat = 0;
	
	/**
	 * Set when a request is sent; while it is true, loadShops returns without sending another.
	 */
	boolean requesting = false;
	
	/**
	 * Comes from the user_start extra. It shows the back button and lets Back close the screen at
	 * once instead of needing a second press.
	 */
	boolean userStart = false;
	
	/**
	 * Login state from the last check; onResume compares the fresh state with it to decide whether
	 * to reload.
	 */
	boolean loggedIn = false;
	
	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted from
	 * callbacks run there.
	 */
	final Handler handler = new Handler();
	
	final Runnable updateListRunnable = new ShowShopListRunnable(this);
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView, otherwise the framework throws.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        setContentView(R.layout.shoplist);
        
        intent = getIntent();
        
        intentUdid = intent.getStringExtra("udid");
        
        userStart = intent.getBooleanExtra("user_start", false);
          
        initViews();
        
        this.initTitleBar();
        
        // initViews has to run first, because loadShops uses loadingView, loadResult and
        // gpsInfoText.
        loadShops();
        
    }
    
    public void initViews(){
    	
    	loadingView = (LinearLayout) findViewById(R.id.loading);
    	
    	loadText = (TextView)findViewById(R.id.loadText);
    	
    	loadResult = (View)findViewById(R.id.load_result);
    	
    	retInfo = (TextView)findViewById(R.id.ret_info);
    	
    	refreshButton = findViewById(R.id.refresh);
    	refreshButton.setOnClickListener( new UserShopRefreshListener(this) );
    	
    	gpsArea = findViewById(R.id.gps_area);
    	gpsInfoText = (TextView)findViewById(R.id.gps_info_text);
    	
    	gpsArea.setVisibility(View.VISIBLE);
    	
    	View refreshGps = findViewById(R.id.refresh_gps);
    	refreshGps.setOnClickListener( new GpsRefreshListener(this) );

    }
    
    /**
     * Title-bar views are optional, and each is touched only if the layout has it. The back button
     * is visible only when the screen was opened with user_start.
     */
    void initTitleBar(){
    	
		View titleArea = findViewById(R.id.title_area);
		if(titleArea != null)
			titleArea.setVisibility(View.VISIBLE);
		
		View retBtn = findViewById(R.id.ret_btn);
		TextView innerTitle = (TextView) findViewById(R.id.inner_title);
		if(innerTitle != null)
			innerTitle.setText("常用商家 | 最近光顾的商家");
		if(retBtn != null ){
			retBtn.setOnClickListener(new BackClickListener(this));
			if(userStart)
				retBtn.setVisibility(View.VISIBLE);
			else
				retBtn.setVisibility(View.GONE);
		}
		
		View refreshList = findViewById(R.id.refresh_list);
		if(refreshList != null){
			refreshList.setVisibility(View.VISIBLE);
			refreshList.setOnClickListener(new UserShopRefreshListener(this));
		}
		
    }
    
    /**
     * The user counts as logged in only when the stored login phone equals the stored device id,
     * and a null phone counts as logged out. On logout the login prompt is shown and its button is
     * wired. As a side effect the udid field is refreshed, and loadShops sends that value.
     */
    boolean checkLogin(){
    	
    	boolean ret = false;
    	
    	udid = dbHelper.getValue("ibg_udid");
    	
    	String phone = dbHelper.getValue("login_phone");
    	
    	View view = findViewById(R.id.login_status);
    	if(phone!=null && phone.equals(udid)){
    		if(view!=null)
    			view.setVisibility(View.GONE);
    		ret = true;
    	}else{
    		if(view!=null){
    			view.setVisibility(View.VISIBLE);
    		}
    		
    		View loginBtn = findViewById(R.id.login_btn);
    		if(loginBtn!=null)
    			loginBtn.setOnClickListener(new UserShopLoginListener(this));
    	}
    	
    	return ret;
    }
    
    /**
     * Each extra is read in its own try: a missing value fails when null is unboxed to double, and
     * a wrong type fails on the cast. Either failure leaves that field with its previous value.
     */
    void updateLocation(){
    	
    	SelnotiaApplication app = (SelnotiaApplication)getApplication();
    	try{
    		gpsLng = (Double)app.getExtra("gps_lng");
    	}catch(Exception err){
    		Logger.log(LOG_TAG, ""+(err == null ? "null":err.getLocalizedMessage()) );
    	}
    	
    	try{
    		gpsLat = (Double)app.getExtra("gps_lat");
    	}catch(Exception err){
    		Logger.log(LOG_TAG, ""+(err == null ? "null":err.getLocalizedMessage()) );
    	}
    	
    	try{
    		locAddr = (String)app.getExtra("loc_addr");
    	}catch(Exception err){
    		Logger.log(LOG_TAG, ""+(err == null ? "null":err.getLocalizedMessage()) );
    	}
    	
    	// A fix whose summed absolute coordinates are under 0.1 degrees counts as no fix and is
    	// replaced from the database. For example, lng 0.03 plus lat 0.05 gives 0.08 and falls
    	// back.
    	if(Math.abs(gpsLng)+Math.abs(gpsLat)<0.1){
    		Logger.log(LOG_TAG, "from the selnotiaDb  get last gps_info!");
    		String strGpsLng = dbHelper.getValue("gps_lng");
    		String strGpsLat = dbHelper.getValue("gps_lat");
    		// A non-numeric stored string becomes 0. The fallback values are applied only when
    		// both strings exist.
    		double gpsLngTmp = StringUtils.isNumeric(strGpsLng) ? Double.parseDouble(strGpsLng):0;
    		double gpsLatTmp = StringUtils.isNumeric(strGpsLat) ? Double.parseDouble(strGpsLat):0;
    		
    		locAddr = dbHelper.getValue("loc_addr");
    		
    		if(strGpsLng !=null && strGpsLat != null){
    			gpsLng = gpsLngTmp ;
    			gpsLat = gpsLatTmp ;
    			

    			// An address that is null, the text "null", or shorter than 3 characters is shown
    			// as the unknown-location label.
    			locAddr = locAddr != null && !locAddr.equals("null") && locAddr.length() >= 3 ? locAddr : "未知地点";
    			
    			String locInfo = locAddr + "("+StringUtils.formatDouble(gpsLngTmp, 2)+","+StringUtils.formatDouble(gpsLatTmp, 2) +")";
    			Toast.makeText(this, "GPS定位较慢，使用上次的定位数据："+locInfo, Toast.LENGTH_LONG).show();
    		}
    	}
    	
    	// The same address rule is applied again for the on-screen text, with coordinates at 3
    	// decimals where the toast uses 2.
    	String locInfo = (locAddr != null && !locAddr.equals("null") && locAddr.length() >= 3 ? locAddr : "未知地点")
    			+ "("+StringUtils.formatDouble(gpsLng, 3)+","+StringUtils.formatDouble(gpsLat, 3)+")";
    	gpsInfoText.setText(locInfo);
    	
    }
    
    
    /**
     * There are three cases. When logged out and a list is showing, the list is cleared; otherwise
     * a change in login state reloads; an unchanged state does nothing. After a login elsewhere,
     * loggedIn false and newLoggedIn true lead to loadShops.
     */
    @Override
    public void onResume(){
    	
    	Logger.log(LOG_TAG, "into onResume");
    	super.onResume();
    	updateLocation();
    	
    	boolean newLoggedIn = checkLogin();
    	
    	if(shops!=null && adapter!=null && !newLoggedIn){
    		shops.clear();
    		adapter.notifyDataSetChanged();
    		loggedIn = newLoggedIn;
    	}else if(loggedIn != newLoggedIn){
    		loadShops();
    	}
    }
    
    /**
     * The request sends udid, the coordinates and max_len 1000, and ShopListRequestCallback
     * receives the reply.
     */
    final void loadShops(){
    	
    	loggedIn = checkLogin();
    	
    	if(!loggedIn || requesting)
    		return;
    	
    	requesting = true;
    	
    	updateLocation();
    	
    	// The spinner is shown and any earlier failure message hidden before sending.
    	loadingView.setVisibility(View.VISIBLE);
		loadResult.setVisibility(View.GONE);
		
		String url = apiClient.getUrl(R.string.phone_user_shop_url);
		
		Logger.log(LOG_TAG, "url:"+url);
		
    	HttpAsyncClient httpAsyncClient = new HttpAsyncClient( dbHelper );
    	
    	httpAsyncClient.postJson(url, new ShopListRequestCallback(this), 
    			new Object [] { 
    				"udid", udid, 
    				"gps_lng", gpsLng, 
    				"gps_lat", gpsLat, 
    				"max_len", 1000,    	     
    			}
    	);
    }
    
    /**
     * Runs from the posted runnable after parseShopList. A null reply or ret false shows the
     * failure text, with the server msg when there is a reply. Otherwise a new adapter over shops
     * is bound and the click and scroll listeners are attached.
     */
    void showShopList(){
    	
    	try{
    	
    	String errorMsg = "" ;
    	if(shopListResult == null || !shopListResult.getBoolean("ret") ){
    		// For a null reply the reason is empty, so only the generic failure text appears.
    		errorMsg = shopListResult != null ? ("原因："+shopListResult.getString("msg")) : "";
    		loadResult.setVisibility(View.VISIBLE);
    		retInfo.setText(getResources().getString(R.string.loading_failed)+errorMsg);
    	}else{
    		adapter = new ShopListAdapter(this, shops);
        	shopList.setAdapter(adapter);
        	
    		
        	shopList.setOnItemClickListener(this);
        	shopList.setOnScrollListener(this);
    	}
    	
		loadingView.setVisibility(View.GONE);
    	
    	}catch(Exception err){
    		Logger.log(LOG_TAG, ""+err.getLocalizedMessage());
    	}
    }
    
	/**
	 * Stores the reply for showShopList, rebuilds shops from its list array and posts
	 * updateListRunnable. When ret is false, shops keeps its previous contents.
	 */
	void parseShopList(JSONObject object){
		
		shopListResult = object;
		
		Logger.log(LOG_TAG, "into getShopList");
		
		
		// shopList is fetched here so showShopList has it when the posted runnable runs.
		shopList = getListView();
		
    	try{
    		
    		if(object==null){
    			handler.post( updateListRunnable );
    			return;
    		}
    		boolean ret = object.getBoolean("ret");
    		if(ret){
    			JSONArray jlist = object.getJSONArray("list");
    			shops = new ArrayList<ShopItem>();
    			
    			for(int i=0; i<jlist.length(); i++){
    				JSONObject shopJson = jlist.getJSONObject(i);
    				ShopItem item= new ShopItem();
    				item.setDistance(StringUtils.formatDistance(shopJson.getInt("distance")));
    				// shop_id is read with get and concatenated, so a numeric id and a string id
    				// both end up as strings.
    				item.setShopId( shopJson.get("shop_id")+"" );
    				item.setEtcInfo("");
    				
    				String logoId = shopJson.getString("img_id");
    				
    				loadAsync = true;
    				// shops without a logo ("0") get the default image, others load it asynchronously
    				item.setLogo( logoId!=null && !logoId.equals("0") ? new BitmapHolderDrawable( this.loadScaledImage(logoId, new UserShopActivity.ShopLogoCallback(item) ) ) : getResources().getDrawable(R.drawable.shop_g) );

    				item.setName( shopJson.getString("name") );
    				item.setNotice( shopJson.getString("shop_notice") );
    				item.setImgId( logoId );
    				item.setPhone( shopJson.getString("phone"));
    				// address and collect share one try, so a missing address also skips collect.
    				// The item then keeps its defaults for the skipped fields.
    				try{
    					item.setAddress( shopJson.getString("address"));
    					item.setCollected(shopJson.getBoolean("collect"));
    				}catch(Exception err){};
    				shops.add( item);
    				
    			}
    		}
    		
			handler.post( updateListRunnable );
			
    	}catch(Exception err){
    		Logger.log(LOG_TAG, err.getMessage());
    	}
	}
	
	/**
	 * The scroll listener is registered in showShopList, but both callbacks do nothing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
    
	/**
	 * Bound to one ShopItem. When its logo bitmap arrives, the item's drawable is replaced and a
	 * ShopLogoUpdateRunnable is posted to the handler. A null bitmap leaves the current logo.
	 */
	public class ShopLogoCallback implements ImageCallback{
		
		ShopItem shop = null;
		
		public ShopLogoCallback( ShopItem shop ){
			this.shop = shop;
		}
		
		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if( bitmap != null && shop != null){
				shop.setLogo(new BitmapHolderDrawable(bitmap));
				handler.post( new ShopLogoUpdateRunnable(UserShopActivity.this) );
			}
		}

		
	}
	
    /**
     * Back has to be pressed twice to exit. A press more than back_press_time after the last
     * recorded one shows a tip and records the time; a press within it finishes and returns true.
     * Since the time starts at 0, the first press always shows the tip. With 2000 ms, presses at 0
     * and 1500 ms exit, while presses at 0 and 2500 ms show the tip again.
     */
    private long lastBackPressTime = 0L;    
    public boolean handleBackPress(){
    	boolean ret = false;
    	
    	if((System.currentTimeMillis()- lastBackPressTime) > getResources().getInteger(R.integer.back_press_time)){
    		Toast.makeText(this, getResources().getString(R.string.back_press_tips), Toast.LENGTH_SHORT).show();
    		lastBackPressTime = System.currentTimeMillis();
    	}else{
    		finish();
    		ret = true;
    	}
    	
    	return ret;
    }
  
    @Override
    public void onBackPressed(){
        // A screen opened with user_start skips the double-press check.
        if(userStart){
        	super.onBackPressed();
        	return;
        }
    	
        if(this.handleBackPress())
            super.onBackPressed();
    }
	
	/**
	 * position indexes shops directly, which lines up with the rows because the adapter was built
	 * over the same list. The tapped shop's fields go to ShopServiceActivity as extras.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ShopServiceActivity.class );

		
		ShopItem item = shops.get(position);
		intent.putExtra("shop_id", item.getShopId() );
		intent.putExtra("shop_name", item.getName() );
		intent.putExtra("distance", item.getDistance() );
		intent.putExtra("img_id",   item.getImgId() );
		intent.putExtra("shop_notice",   item.getNotice() );
		intent.putExtra("shop_phone",   item.getPhone() );
		intent.putExtra("shop_address",   item.getAddress() );
		
		startActivity( intent );
	}
}
