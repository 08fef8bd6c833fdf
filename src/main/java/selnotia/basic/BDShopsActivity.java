/*
 * Shows nearby shops for a keyword search inside a map screen. onCreate opens the local database
 * first, because readIntent calls loadLocation, which may read the last stored position from it.
 * readIntent must also run before initSearchBar, since the keyword it stores is what splitKeywords
 * turns into clickable chips. search() sends the keyword, position, radius and page size to the
 * shop service through HttpAsyncClient, and showShops builds the list adapter from a JSON result.
 * The nested listeners open a shop on a map or dial its phone number.
 */
package selnotia.basic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;

import selnotia.adapter.ShopAdapter;
import selnotia.adapter.BDShopInfo;
import selnotia.db.LocalDb;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpAsyncClient;
import selnotia.imgtop.R;
import selnotia.util.Logger;
import selnotia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BDShopsActivity extends Activity  implements AdapterView.OnItemClickListener{
    
	String logTag = "BDShopsActivity-TAG";
	
	List<BDShopInfo> shops = null;

	ShopAdapter shopAdapter  = null;
	MapView mapView = null;

	
	double gpsLng = 0.0;
	double gpsLat = 0.0;
	
	double centerLng = 0.0;
	double centerLat = 0.0;
	
	String locCity = null;
	String city = null;
	String locAddr = null;
	SelnotiaApplication app = null;
	
	TextView titleView = null;
	View  searchText = null;
	View searchImg = null;
	ListView listView = null;
	EditText searchKey = null;
	
	View  searchTips = null;
	LinearLayout searchList = null;
	LayoutInflater inflater = null;
	LocalDb db = null;
	
	String currentKeyword ="";
	
	String intentKeyword = null;
	
	int radius = 1000;
	int defaultRadius = 1000;
	int maxRadius = 20000;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.baidu_shops);

        // Keeps the keyboard hidden on entry so the chip list and results stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        db = new LocalDb(this);
        
        initTitle();
        
        listView = (ListView) findViewById(R.id.list);
        readIntent();
        initSearchBar();
        refreshLocation();
        
    }
	
	void initSearchBar(){
		
		inflater = LayoutInflater.from(this);
		
		searchTips = findViewById(R.id.search_tips);
		searchList = (LinearLayout) findViewById(R.id.search_list);
		searchKey = (EditText) findViewById(R.id.search_key);
		
		// Builds one chip per non-empty part. A null keyword yields a one-element array holding
		// null, so no chip is added. keywords is empty only when the keyword is made up of
		// separators alone, such as ";", and only then is the tips area hidden.
		splitKeywords();
		
		 for(int i =0; i< keywords.length; i++){
			 
			 if(keywords[i] !=null && !keywords[i].equals("")){
					 TextView tips = (TextView) inflater.inflate(R.layout.search_bar, null);
					 tips.setText(keywords[i]);
					 tips.setOnClickListener(keywordClickListener);
					 searchList.addView(tips);
			 }
		 }
		if(keywords.length ==0)
			searchTips.setVisibility(View.GONE);
		else
			searchKey.setText(keywords[0]);
	}
	

	void initTitle(){
		View titleArea = findViewById(R.id.title_area);
		if(titleArea !=null){
			titleArea.setVisibility(View.VISIBLE);
		}
		
		Button ret = (Button)findViewById(R.id.ret_btn);
		
		titleView = (TextView) findViewById(R.id.inner_title);
		
		
		if(titleView !=null){
			titleView.setText("百度地图：");
		}
		
		
		if(ret!=null){
			
			ret.setOnClickListener(new BackClickListener(this));
			
		}
		
		searchText = findViewById(R.id.search_text);
		searchImg = findViewById(R.id.search_img);
		
		// The search text and the search icon share one listener, so tapping either one behaves
		// the same way.
		searchText.setOnClickListener(searchClickListener);
		searchImg.setOnClickListener(searchClickListener);
	}
	
	
	
	void loadLocation(){
        
        SelnotiaApplication application = (SelnotiaApplication)getApplication();
        
        // If an extra is missing, the null Double fails when unboxed into a double. The catch only
        // logs it, leaving the field at its previous value, 0.0 on first use.
        try{
        	gpsLng = (Double)application.getExtra("gps_lng");
        }catch(Exception ex){
        	Logger.log(logTag,ex.getLocalizedMessage()+"");
        }
        try{
        	gpsLat = (Double)application.getExtra("gps_lat");
        }catch(Exception ex){
        	Logger.log(logTag,ex.getLocalizedMessage()+"");
        }
        
        try{
        	locAddr = (String)application.getExtra("loc_addr");
        	
        }catch(Exception ex){
        	Logger.log(logTag,ex.getLocalizedMessage()+"");
        }
        
        
        // A summed magnitude below 0.1 counts as "no fix". For example, (0.0, 0.0) from missing
        // extras falls back to the values stored in the local database.
        if(Math.abs(gpsLng)+Math.abs(gpsLat) < 0.1){
        	
        	Logger.log(logTag,"from the selnotiaDb " + " get last gps_info!");
        	String lng = db.getValue("gps_lng");
        	String lat = db.getValue("gps_lat");
        	
        	if(StringUtils.isNumeric(lng))
        		Double.parseDouble(lng);
        	if(StringUtils.isNumeric(lat))
        		Double.parseDouble(lat);
        	
        	// In the fallback, the stored address replaces whatever address came from the
        	// application.
        	locAddr = db.getValue("loc_addr");
        	
        	if((lng!=null)&&(lat!=null)){
        		
        		gpsLng = Double.parseDouble(lng);
        		gpsLat = Double.parseDouble(lat);
        	}
        	
        }
        
	}
	
	
	
	void search(String keyword){
		
		this.keyword = keyword;
		
		// Records the keyword in both fields, then re-splits it, so the chips and the request stay
		// in step.
		currentKeyword = keyword;
		
		splitKeywords();
		
		// Each new search starts again from the default 1000 radius.
		radius = defaultRadius;
		
		// Empties and refreshes the old list before dropping it, so stale results vanish while the
		// new request is in flight.
		if(shops!=null){
			shops.clear();
			shopAdapter.notifyDataSetChanged();
			shops =null;
			shopAdapter =null;
		}
		
		// Always asks for the first page (begin 0) of pageSize entries around the current GPS
		// point.
		new HttpAsyncClient(db).postJsonById(R.string.shop_nearby_url, new ShopSearchCallback(this),
				"keywords", keyword, "gps_lng", gpsLng, "gps_lat", gpsLat, "max_len", radius,
				"begin", 0, "plen", pageSize, "addr", locAddr);
	}
	
	void showShops(JSONObject result) {
		try {
			JSONArray list = result.getJSONArray("list");
			// The list is assigned before the loop. If an entry fails to parse, the toast shows,
			// shops keeps the entries read so far, and no new adapter is attached.
			shops = new ArrayList<BDShopInfo>();
			for (int i = 0; i < list.length(); i++) {
				shops.add(new BDShopInfo(list.getJSONObject(i)));
			}
			shopAdapter = new ShopAdapter(this, shops);
			listView.setAdapter(shopAdapter);
			listView.setOnItemClickListener(this);
		} catch (Exception ex) {
			Toast.makeText(this, "搜索失败！", Toast.LENGTH_SHORT).show();
		}
	}
	
	String keyword  = null;
	
	String[] keywords =null;
	
	/**
	 * Only one separator kind is used, tested in order: ';', then ASCII space, then full-width
	 * space. For example, "tea bar;cafe" splits on ';' alone into ["tea bar", "cafe"].
	 */
	void splitKeywords(){
		
		if(keyword !=null 
				&& keyword.indexOf(';') >=0 ){
			keywords = keyword.split(";");
		}
		else if(keyword != null
				&& keyword.indexOf(' ') >=0 ){
			
			keywords = keyword.split(" ");
			
		}else if(keyword != null
				&& keyword.indexOf('　') >=0 ){
			
			keywords = keyword.split("　");
			
		}else{
			
			keywords = new String[]{keyword};
			
		}
	}
	
	View.OnClickListener keywordClickListener = new KeywordClickListener(this);
	
	boolean searchPending = false;
	
	View.OnClickListener searchClickListener = new SearchClickListener(this);
	
	void readIntent(){
		 Intent intent = getIntent();
		 intentKeyword = intent.getStringExtra("keyword");
		 // The intent keyword becomes the initial search keyword, and it is split later by
		 // initSearchBar.
		 keyword = intentKeyword;
		 loadLocation();
		 city = intent.getStringExtra("city");
		
	}
	
	
	boolean loading = false;
	boolean loadingMore =false;
	
	boolean[] keywordFlags = null;
	
	/**
	 * The number of results requested per page in search().
	 */
	int pageSize =20;
	
	void refreshLocation(){
		 loadLocation();
	}
	
	
	@Override
    protected void onPause() {
        SelnotiaApplication application = (SelnotiaApplication) this.getApplication();
        
        super.onPause();
    }
	
	@Override
	protected void onResume() {
		
		SelnotiaApplication application = (SelnotiaApplication) this.getApplication();
		
		super.onResume();
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Logger.log(logTag,"into onItemOnclick:"+position+",view:"+view);
		
		if(shops != null && position >= shops.size()){
		}
		
	}

	
	public class ShopMapClickListener implements View.OnClickListener{
	
	
		BDShopInfo shop =null;
		public ShopMapClickListener(BDShopInfo shop){
			this.shop = shop;
		}
		@Override
		public void onClick(View v) {
			if(shop !=null){
				
				// The shop id is always sent as "0". The map screen locates the shop by name and
				// coordinates, and the city comes from the launching intent.
				Intent intent = new Intent(BDShopsActivity.this,ShopMapActivity.class);
				intent.putExtra("shop_id", "0");
				intent.putExtra("shop_name",shop.getName());
				intent.putExtra("gps_lng", shop.getLng());
				intent.putExtra("gps_lat", shop.getLat());
				
				intent.putExtra("city", city);
				
				startActivity(intent);
				
			}
		}
		
	}
	
	public class PhoneClickListener implements View.OnClickListener{
		
		BDShopInfo shop =null;
		public PhoneClickListener(BDShopInfo shop){
			this.shop = shop;
		}
		@Override
		public void onClick(View v) {

			// An empty or missing number stops here with a message, before any dial intent is
			// built.
			if(shop ==null
					|| shop.getPhone()==null 
					|| shop.getPhone().equals("")){
				
				Toast.makeText(BDShopsActivity.this, "电话号码为空，无法拨打！", Toast.LENGTH_SHORT).show();
				return;
				
			}
			
			try{
				Uri uri = Uri.parse("tel:"+shop.getPhone());
				// ACTION_CALL places the call directly and needs the call permission. When it is
				// denied, starting the intent throws, and the catch below reports the restriction
				// instead of crashing.
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);
				
				
			}catch(Exception ex){
				
				Toast.makeText(BDShopsActivity.this, "您限制了拨打电话的权限！", Toast.LENGTH_LONG).show();
			}
			
		}
		
	}
}
