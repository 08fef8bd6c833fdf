/*
 * Shows a paged list of shops near a location for a keyword, fetched from a server and extended as
 * the user scrolls to the bottom. loadNextPage sends one request per page through the NetworkTask.
 * Its parseData callback runs parseShopList, which appends ShopItems to shopList and advances
 * page. Its updateView callback runs handleShopListResult, which rebinds the adapter and picks the
 * loading, error or banner view to show. page, loading, loadedCount and minDistance carry state
 * between these calls, with page set to -2 once no more pages remain.
 */
package selnotia.basic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotia.NetworkTask;
import com.selnotia.imagecache.BitmapHolderDrawable;
import com.selnotia.imagecache.ImageCallback;
import com.selnotia.imagecache.ShopImageLoader;

import selnotia.global.SelnotiaApplication;
import selnotia.imgtop.R;
import selnotia.util.ChatMessage;
import selnotia.util.LoadTask;
import selnotia.util.Logger;
import selnotia.util.StringUtils;
import selnotia.widget.LoadingStatusLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopListActivity extends SelnotiaBaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, NetworkTask.ApiCallback{

	public static String LOG_TAG = "ShopListActivity-TAG";
	/**
	 * Set once a location has been restored from the values stored in dataStore; static, so it
	 * stays set for later instances in the same process.
	 */
	static boolean gpsCached = false;
	
	
	/**
	 * Items from every page loaded so far, in server order; null until the first successful page
	 * and set back to null by resetList.
	 */
	private List<ShopItem> shopList;

	protected Intent intent = null;

	protected int logoId = 0;
	String title = null;
	String keywords = null;

	LoadingStatusLayout loadingLayout = null;

	View loadingNow = null;
	TextView loadText = null;

	View loadResult = null;
	TextView retInfo = null;
	View refreshView = null;

	View noNearbyShops = null;

	View loadingMore = null;
	
	View gpsInfo = null;
	TextView gpsInfoText = null;
	
	String address = null;
	
	View refreshGps = null;
	View loadingGps = null;

	JSONObject lastResult = null;

	ShopListAdapter adapter;

	private ListView listView;
	/**
	 * Search position, first taken from the intent and then overwritten by loadLastLocation before
	 * each request.
	 */
	double lng = 0;
	double lat = 0;
	/**
	 * Set while a page request is in flight so repeated scroll events cannot start a second one;
	 * cleared in updateView, or when parsing throws.
	 */
	boolean loading = false;

	boolean pending = false;

	/**
	 * Zero-based index of the next page to request, or -2 once a short page or a refused later
	 * page has ended paging.
	 */
	int page = 0;

	int pageSize = 9;
	/**
	 * List size when the current request began; picks the loading view and the row to scroll back
	 * to after the reload.
	 */
	int loadedCount = 0;

	ChatMessage lifeKeywords = new ChatMessage();
	
	String extraInfo = null;
	
	ShopImageLoader imageLoader = null;
	
	NetworkTask requester = null;

	final Handler handler = new Handler();

	// smallest shop distance seen in the loaded list
	int minDistance = Integer.MAX_VALUE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shoplist3);
		imageLoader = new ShopImageLoader(this);
		imageLoader.defaultBitmap = imageLoader
				.loadResourceBitmap(R.drawable.shop_g_1);

		intent = getIntent();
		title = intent.getStringExtra("title");
		keywords = intent.getStringExtra("keywords");
		lng = intent.getDoubleExtra("gps_lng", 0);
		lat = intent.getDoubleExtra("gps_lat", 0);
		requester = new NetworkTask(dataStore);
		requester.setCallback(this);

		logoId = intent.getIntExtra("logo_id", 0);

		setTitle("附近的“" + title + "”商家列表");
		
		initViews();
		initTitleBar();

		new LoadTask(new ShopListSuccessCallback(this),
				new ShopListFailureCallback(this)).execute();
	}

	void initViews() {

		listView = (ListView) findViewById(R.id.list);
		
		loadingLayout = new LoadingStatusLayout(this);
		// Footer for the loading, read-more and error states of later pages; passing false keeps
		// it from being a clickable item.
		listView.addFooterView(loadingLayout, null, false);
		
		loadingLayout.setRefreshListener(new RefreshClickListener(this));

		loadingNow = findViewById(R.id.loading_now);
		loadText = (TextView) findViewById(R.id.loadText);
		loadResult = findViewById(R.id.load_result);
		retInfo   = (TextView) findViewById(R.id.ret_info);
		refreshView = findViewById(R.id.refresh);

		refreshView.setOnClickListener(new RefreshClickListener(this));
		
		noNearbyShops = findViewById(R.id.no_nearby_shops);
		noNearbyShops.setVisibility(View.GONE);
		
		loadingMore = findViewById(R.id.loading_more);
		loadingGps = findViewById(R.id.loading_gps);
		loadingGps.setVisibility(View.GONE);
		
		gpsInfo = findViewById(R.id.gps_info);
		
		gpsInfoText = (TextView) findViewById(R.id.gps_info_text);
		gpsInfo.setVisibility(View.VISIBLE);
		
		refreshGps = findViewById(R.id.refresh_gps);
		
		refreshGps.setOnClickListener(new GpsRefreshListener(this));
		
		gpsInfo.setOnClickListener(new GpsInfoClick(this));
		
		noNearbyShops.setOnClickListener(new NoNearbyClick(this));
		noNearbyShops.setVisibility(View.GONE);

	}
	
	void initTitleBar() {
		View titleBar = findViewById(R.id.title_area);
		if (titleBar != null) {
			titleBar.setVisibility(View.VISIBLE);
		}

		View backBtn = findViewById(R.id.ret_btn);

		TextView titleTxt = (TextView) findViewById(R.id.inner_title);
		if (titleTxt != null) {
			titleTxt.setText("附近商家 | " + title);
		}
		if (titleTxt != null) {
			titleTxt.setOnClickListener(new TitleClick(this));
		}

		if (backBtn != null) {
			backBtn.setOnClickListener(new BackClickListener(this));
		}
		
		
		View refreshList = findViewById(R.id.refresh_list);
		
		if (refreshList != null) {
			refreshList.setVisibility(View.VISIBLE);
			refreshList.setOnClickListener(new RefreshListClickListener(this));
		}

	}

	/**
	 * Clears the list and paging state so the next loadNextPage starts again at page 0, with the
	 * no-nearby check recomputed.
	 */
	void resetList() {
		shopList = null;
		adapter = null;
		
		page=0;
		loadedCount=0;
		minDistance = Integer.MAX_VALUE;
	}
	
	/**
	 * Pairs each display string with the search key at the same index; extra entries in the longer
	 * array are ignored.
	 */
	void initSearchKeys() {
		
		String life_items[] = getResources().getStringArray(R.array.life_item_strs);
		String life_items_k[] = getResources().getStringArray(R.array.life_item_search_keys);
		
		for(int i=0; i< life_items_k.length && i < life_items.length; i++) {
			
			lifeKeywords.put(life_items[i], life_items_k[i]);
			
		}
		
	}
	
	void loadLastLocation() {
		
		SelnotiaApplication app = (SelnotiaApplication)getApplication();
		
		try {
			// A missing extra gives a null Double that fails on unboxing; the catch keeps the
			// previous value.
			lng = (Double)app.getExtra("gps_lng");
		} catch (Exception ex) {
			Logger.debug(LOG_TAG,""+ (ex!=null?ex.getLocalizedMessage():"null"));
		}
		
		try {
			lat = (Double)app.getExtra("gps_lat");
		} catch (Exception ex) {
			Logger.debug(LOG_TAG,""+ (ex!=null?ex.getLocalizedMessage():"null"));
		}
		
		try {
			address = (String)app.getExtra("loc_addr");
		} catch (Exception ex) {
			Logger.debug(LOG_TAG,""+ (ex!=null?ex.getLocalizedMessage():"null"));
		}
		
		// An absolute sum under 0.1 counts as no fix: 0.03 and 0.05 give 0.08, so the stored
		// location is used.
		if(Math.abs(lng)+Math.abs(lat)<0.1) {
			
			Logger.debug(LOG_TAG, "from the selnotiaDb  get last gps_info!"); 
			
			String lng_s = dataStore.getValue("gps_lng");
			String lat_s = dataStore.getValue("gps_lat");
			
			// A non-numeric stored string becomes 0 instead of throwing.
			double storedLng = StringUtils.isNumeric(lng_s)?Double.parseDouble(lng_s):0;
			double storedLat = StringUtils.isNumeric(lat_s)?Double.parseDouble(lat_s):0;
			
			address = dataStore.getValue("loc_addr");
			
			// Stored coordinates replace the current ones only when both keys exist.
			if(lng_s!=null&&lat_s!=null) {
				
				lng = storedLng;
				lat = storedLat;
				
				address = address!=null&&!address.equals("null")&&address.length()>=3?address:"未知地点";
				
				String locationText = address+"("+StringUtils.formatDouble(storedLng, 2)+","+StringUtils.formatDouble(storedLat, 2)+")";
				
				gpsCached=true;
				
			}
			
		}
		
		// An address that is null, the text null or shorter than 3 characters shows as the
		// unknown-place label; coordinates are rounded to 3 decimals.
		String locationText = (address!=null&&!address.equals("null")&&address.length()>=3?address:"未知地点")
				+"("+StringUtils.formatDouble(lng, 3)+","+StringUtils.formatDouble(lat, 3)+")";
		
		gpsInfoText.setText(locationText);
		
		gpsInfo.setVisibility(View.VISIBLE);
		
	}
	
	
	
	/**
	 * Does nothing when paging has ended (page -2) or a request is already running.
	 */
	final void  loadNextPage() {

		if (page == -2)
			return;

		if (loading)
			return;

		loading = true;

		loadedCount = shopList!=null&&shopList.size() > 0 ? shopList.size() : 0;

		loadResult.setVisibility(View.GONE);
		
		// An empty list uses the full-screen indicator; otherwise the footer shows progress below
		// the existing rows.
		if(loadedCount==0) {
			loadingNow.setVisibility(View.VISIBLE);
		}else {
			loadingLayout.showLoading();
		}

		// The location is reread for every page, so later pages may use a newer position than
		// earlier ones.
		loadLastLocation();
		
		// begin is the offset of the first item: page 2 with 9 per page asks for items 18 to 26.
		requester.request(R.string.shop_nearby_url, 
				"keywords", 		keywords, 
				"gps_lng", 			lng, 
				"gps_lat", 			lat, 
				"max_len", 			1000000000, 
				"begin", 			page*pageSize, 
				"plen", 			pageSize,
				"addr",				address);
		
		
	}
	
	
	
	/**
	 * Stores a fetched logo on its shop item and posts a redraw to the activity's handler.
	 */
	public class ShopImageCallback implements ImageCallback {

		ShopItem shopItem=null;
		public ShopImageCallback(ShopItem shopItem) {
			this.shopItem = shopItem;
		}
		
		@Override
		public void onImageLoaded(Bitmap bitmap) {
			
			if(bitmap!=null&&shopItem!=null) {
				shopItem.setLogo(new BitmapHolderDrawable(bitmap));
				handler.post(new ShopLogoUpdateRunnable(ShopListActivity.this));
			}
			
		}

	}
	

	@Override
	public void onPrepare() {
	}

	@Override
	public boolean parseData(JSONObject data) {
		parseShopList(data);
		return (false);
	}

	@Override
	public boolean updateView(JSONObject data) {
		handleShopListResult(data);
		loadingMore.setVisibility(View.GONE);
		loadingNow.setVisibility(View.GONE);
		loading=false;
		return (false);
	}
	
	
	void handleShopListResult(JSONObject result) {
		try {
					
			loadingLayout.hideAll();

			if (result!=null&&result.getBoolean("ret")) {
				
				// A new adapter is built over shopList on every successful page; the scroll
				// listener is attached here, so scroll paging starts only after the first success.
				adapter = new ShopListAdapter(this, shopList);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				listView.setOnScrollListener(this);
				
				// Returns to the last row of the previous page: with loadedCount 9, row 8 is
				// selected.
				int sel = loadedCount>0?loadedCount-1:0;
				if(shopList!=null&&shopList.size()>0) {
					listView.setSelection(sel);
				}
				
				// The banner hides only when the smallest distance loaded so far is at most 1000.
				if(minDistance<=1000) {
					noNearbyShops.setVisibility(View.GONE);
				} else {
					noNearbyShops.setVisibility(View.VISIBLE);
				}
				
				// page is already -2 here when parseShopList saw a short page, so read-more shows
				// only while more may exist.
				if(page!=-2) {
					loadingLayout.showReadMore();
				}

			} else {

				String info = "";
				
				// With nothing loaded, the failure and the server's msg show full screen.
				if(loadedCount<=0) {
					
					info = result!=null?"原因："+result.getString("msg"):"";
					
					retInfo
					.setText(getResources().getString(R.string.loading_failed)+info);
					loadResult.setVisibility(View.VISIBLE);
					
				} else if(result!=null&&!result.getBoolean("ret")) {
					
					// A refused later page ends paging without showing an error.
					page=-2;
					
				} else {
					
					// Reached with rows loaded and a null result, so the error goes into the
					// footer.
					info = result!=null?"原因："+result.getString("msg"):"";
					
					loadingLayout.showError(getResources().getString(R.string.loading_failed)+info);
					
				}

			}

			

		} catch (Exception ex) {
			
			Logger.debug(LOG_TAG, ""+(ex!=null?ex.getLocalizedMessage():"null"));
			
		}
		
	}

	/**
	 * Does nothing when the result is null or ret is false.
	 */
	public void parseShopList(JSONObject result) {

		Logger.debug(LOG_TAG, "into getShopList");

		try {

			
			if (result!=null&&result.getBoolean("ret")) {
				
				JSONArray array = result.getJSONArray("list");

				if (shopList == null)
					shopList = new ArrayList<ShopItem>();

				for (int i = 0; i < array.length(); i++) {

					JSONObject jsonObject = array.getJSONObject(i);

					ShopItem item = new ShopItem();

					int d = jsonObject.getInt("distance");
					
					minDistance = d<minDistance?d:minDistance;
					
					item.setDistance(StringUtils.formatDistance(d));
					item.setShopId("" + jsonObject.get("shop_id"));
					item.setEtcInfo("");
					
					String img_id = jsonObject.getString("img_id");
					
					long start = System.currentTimeMillis();
					
					// An img_id of 0 uses the built-in drawable; any other id wraps the loader's
					// bitmap, and ShopImageCallback replaces it when the fetch finishes.
					item
							.setLogo(img_id!=null&&!img_id.equals("0") ? new BitmapHolderDrawable(
									imageLoader.loadShopImage(
											img_id,
									new ShopImageCallback(item)))
									: getResources().getDrawable(
											R.drawable.shop_g));

					item.setImgId(img_id);
					item.setName(jsonObject.getString("name"));
					
					item.setNotice(jsonObject.getString("shop_notice"));
					item.setPhone(jsonObject.getString("phone"));
					
					// address and collect are optional: a missing one keeps the item's default,
					// and a missing address also skips collect.
					try {
					
						item.setAddress(jsonObject.getString("address"));
						item.setCollected(jsonObject.getBoolean("collect"));
					
					} catch (Exception ex) {
						
					}
					
					shopList.add(item);

				}

				// A page shorter than pageSize is the last: 9 items advance page, 5 items set it
				// to -2.
				if (array.length() < pageSize) {
					page = -2;
				}else {
					this.page ++;
				}

			}

		} catch (Exception ex) {

			// Entries parsed before the failing one stay in shopList, and page is not advanced.
			loading = false;
			
			Logger.debug(LOG_TAG, "" + ex.getMessage());
			
		}

	}

	/**
	 * Request code 1 returns a chosen location; it updates the search position and GPS bar without
	 * reloading the list.
	 */
	@Override
	protected void  onActivityResult(int requestCode,
			int resultCode,
			Intent data) {
		
		if(data==null)return;
		
		Logger.debug(LOG_TAG, "onActivityResult: req:"
				+ requestCode + " ret:"
				+ resultCode + " intent:"
				+ data);
		
		if(requestCode==1) {
			
			// Missing coordinates keep the current ones; address has no fallback and may become
			// null.
			lng = data.getDoubleExtra(
					"gps_lng", lng);
			lat = data.getDoubleExtra(
					"gps_lat", lat);
			address = data.getStringExtra("loc_addr");
			
			double shownLng = StringUtils.formatDouble(lng,3);
			double shownLat = StringUtils.formatDouble(lat,3);
			
			String shownAddress = address!=null&&!address.equals("null")&&address.length()>=3?address:"未知地点";

			gpsInfoText.setText(shownAddress+"("+shownLng+","+shownLat+")");
			
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Fires when the last row, footer included, is visible; loadNextPage's guards stop repeat
		// requests.
		if ((firstVisibleItem + visibleItemCount == totalItemCount)
				&&  totalItemCount!=0 ) {
			
			loadNextPage();

		}
		

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// position indexes shopList directly, which holds because the only extra row is the footer
		// after the items.
		ShopItem shop = shopList.get(position);
		
		Intent shopServiceList = new Intent(this, ShopServiceActivity.class);
		
		shopServiceList.putExtra("shop_id", shop.getShopId());
		shopServiceList.putExtra("keywords", keywords);
		shopServiceList.putExtra("shop_name", shop.getName());
		shopServiceList.putExtra("distance", shop.getDistance());
		
		shopServiceList.putExtra("shop_notice", shop.getNotice());
		shopServiceList.putExtra("img_id", shop.getImgId());
		
		shopServiceList.putExtra("shop_phone", shop.getPhone());
		shopServiceList.putExtra("shop_address", shop.getAddress());
		
		startActivity(shopServiceList);
		
	}
	
}
