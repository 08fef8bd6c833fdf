/*
 * Screen where the user picks a location by moving a Baidu map. onCreate reads gps_lng, gps_lat
 * and city from the start intent and centers the map there. The return button saves at once and
 * finishes. The mod button needs two taps: the first switches to confirm mode, the second saves
 * and finishes. saveLocation takes the map center, puts it in the application's extras, persists
 * it to LocalDb and AppPrefs when it is away from (0,0), and returns it with RESULT_OK.
 */
package selnotia.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.eltevio.dgc.util.prefs.AppPrefs;

import selnotia.db.LocalDb;
import selnotia.global.SelnotiaApplication;
import selnotia.imgtop.R;
import selnotia.util.Logger;
import selnotia.util.StringUtils;

public class SetMyPosActivity extends Activity {
	String logTag = "SetMyPosActivity-TAG";		
	
	MapView mapView = null;

    /**
     * Degrees; they start from the intent and are overwritten with the map center on save.
     */
    double gpsLng = 0;
    double gpsLat = 0;

    double savedGpsLng = 0;
    double savedGpsLat = 0;

    String locAddr = null;
    String city = null;
    
    SelnotiaApplication app = null;
    TextView titleText = null;
    TextView gpsInfoText = null;

    View titleArea = null;
    
    View searchText = null;
    View searchImg = null;

	Button modButton = null;
	LocalDb localDb = null;

    View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
	
	boolean changed = false;
	
	void markChanged(String dbgInfo){
		changed = true;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.map_pos);

        localDb = new LocalDb(this);
        app = (SelnotiaApplication)getApplication();
        
        initViews();
        // Must run before the map is centered so the passed coordinates are used; without extras
        // the center is (0,0).
        readIntentExtras();
        mapView = (MapView)findViewById(R.id.bmapView);
        // GeoPoint takes microdegrees, so a longitude of 116.397 becomes 116397000.
        mapView.getController().setCenter(new GeoPoint((int)(gpsLat*1e6), (int)(gpsLng*1e6)));

	    new Handler().postDelayed( new Runnable () {
				
				@Override
				public void run() {
			    	Logger.debug(logTag,"====ready to drawMyPosMark");
					}
				}, 200) ;
       

    }
    //init views---------------------------------------------
	void initViews(){
		
        View view = findViewById(R.id.title_area);
        if ( view != null ){
        	view.setVisibility(View.VISIBLE);
        }
       
        // Most views are null-checked, but searchText and searchImg are used directly, so the
        // map_pos layout must contain them.
        Button retButton = (Button)findViewById(R.id.ret_btn);

        titleText = (TextView)findViewById(R.id.inner_title);
        gpsInfoText = (TextView)findViewById(R.id.gps_info_text);
        
        if ( titleText!=null )
        	titleText.setText("选择所在位置");
        
        if ( retButton != null ){
        	retButton.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				saveLocation();
    				finish();
    			}
    		});
        }
        
		modButton = (Button)findViewById(R.id.mod_btn);
		if ( modButton != null ){
			modButton.setVisibility(View.VISIBLE);
			modButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The button is disabled while its handler runs. First tap: confirmMode is
					// false, so the label changes and a toast asks for a second tap; second tap:
					// it saves and finishes.
					modButton.setClickable(false);
					if ( confirmMode ){//confirm
						saveLocation();
						finish();
					} else {//switch edit mode
						setConfirmMode();
						Toast.makeText(SetMyPosActivity.this, "再次单击按钮确认", Toast.LENGTH_SHORT).show();
					}
			        modButton.setClickable(true);
				}
			});
		}
		
		searchText = findViewById(R.id.search_text);
		searchImg = findViewById(R.id.search_img);
		
		searchText.setOnClickListener(clickListener);
		searchImg.setOnClickListener(clickListener);
		
	}

	void saveLocation(){
	        // Converts back from microdegrees, so 39915000 becomes 39.915.
	        gpsLng = mapView.getMapCenter().getLongitudeE6()/1e6;
	        gpsLat = mapView.getMapCenter().getLatitudeE6()/1e6;
	        app.setExtra("gps_lng",gpsLng);
	        app.setExtra("gps_lat",gpsLat);
	        
	        // Stored in the application extras even when null; written to LocalDb only when
	        // present.
	        app.setExtra("loc_addr",locAddr);

	        if ( locAddr != null )
	        	localDb.setValue("loc_addr",locAddr,"");

        	//if It`s a real location !!!!!!!!!!!
        	if ( Math.abs(gpsLng) + Math.abs(gpsLat) > 1 ){
	    		localDb.setValue("gps_lng",gpsLng+"","");
	    		localDb.setValue("gps_lat",gpsLat+"","");
	    		AppPrefs.getInstance().setLongitude(gpsLng+"");
	    		AppPrefs.getInstance().setLatitude(gpsLat+"");
        	}
	        // The result carries the center whether or not it passed the threshold above.
	        setResult(RESULT_OK, new Intent().putExtra("gps_lng", gpsLng).putExtra("gps_lat", gpsLat).putExtra("loc_addr", locAddr));

	}

	/**
	 * Set by the first mod-button tap and never cleared while the activity lives.
	 */
	boolean confirmMode = false;

	void setConfirmMode(){
		modButton.setText("确定");
		confirmMode = true;
	}
	
	void readIntentExtras(){
		Intent intent = getIntent();
		
		gpsLng = intent.getDoubleExtra("gps_lng",0);
		gpsLat = intent.getDoubleExtra("gps_lat",0);
		
		city = intent.getStringExtra("city");
	}

	/**
	 * Tries the application extras first; a missing or non-Double value is caught and logged, and
	 * the current field keeps its value.
	 */
	void restoreLastGps(){

		SelnotiaApplication app = (SelnotiaApplication)getApplication();

		try{
			gpsLng = (Double)app.getExtra("gps_lng");
		}catch(Exception e){
			Logger.debug(logTag,""+(e!=null?e.getLocalizedMessage():"null"));
		}
		
		try{
			gpsLat = (Double)app.getExtra("gps_lat");
		}catch(Exception e){
			Logger.debug(logTag,""+(e!=null?e.getLocalizedMessage():"null"));
		}
		
		// A sum below 0.1 counts as no location, so the values saved in LocalDb are used instead.
		if ( Math.abs(gpsLng) + Math.abs(gpsLat) < 0.1 ){
			Logger.debug(logTag,"from the selnotiaDb  get last gps_info!");

			String lng_tmp = localDb.getValue("gps_lng");
			String lat_tmp = localDb.getValue("gps_lat");

        	if ( StringUtils.isNumeric(lng_tmp) ){
        		Double.parseDouble(lng_tmp);
        	}

        	if ( StringUtils.isNumeric(lat_tmp) ){
        		Double.parseDouble(lat_tmp);
        	}

			// Both strings must be present; a non-numeric one makes parseDouble throw
			// NumberFormatException.
			if ( lng_tmp != null && lat_tmp != null ){            
				gpsLng = Double.parseDouble(lng_tmp);
				gpsLat = Double.parseDouble(lat_tmp);				
			}
		}
		
	}
	
	//event========================

    @Override
    public void onPause() {
    	SelnotiaApplication app = (SelnotiaApplication)getApplication();
    	
        super.onPause();
    }

    @Override
    public void onResume() {
    	SelnotiaApplication app = (SelnotiaApplication)getApplication();
    	
    	super.onResume();
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
 // property-----------------------------------------
	long lastUpdate = 0;
	boolean locked = false;
	
	String provider = null;
	String source = null;
	String extraInfo = null;
	String extraText = null;
	boolean confirmed = false;

	double minLng = 0;
	double minLat = 0;
	double maxLng = 0;
	double maxLat = 0;

	/**
	 * Created during field initialization on the main thread, so runnables posted to it run on the
	 * UI thread.
	 */
	final Handler handler = new Handler();
	final Runnable postRunnable = new Runnable() {
	    	public void run() {  
			// Any exception while showing the toast or the button is logged and swallowed.
			try{
				Toast.makeText(SetMyPosActivity.this, "正在定位...", Toast.LENGTH_SHORT).show();

		        confirmed = true;
		        modButton.setVisibility(View.VISIBLE);
			}catch(Exception e){
				Logger.debug(logTag,"exception|handler:"+(e!=null?e.getLocalizedMessage():"null"));
			}
	        
	    }
    };
    

}
