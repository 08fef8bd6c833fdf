/*
 * Shows a shop's location on a map and lets a logged-in user submit a corrected position for it.
 * onCreate reads the shop and its coordinates from the intent, then initViews wires the buttons
 * and centres the map on oldLng and oldLat. A correction passes through checkLogin, which also
 * loads udid, then submitCorrection, which posts the old and new coordinates with the user's
 * details. onCorrectionSaved reads the reply from the response field and, on success, makes the
 * new coordinates the old ones.
 */
package selnotia.basic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import selnotia.db.LocalDb;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpAsyncClient;
import selnotia.http.ServerConfig;
import selnotia.imgtop.R;
import selnotia.util.GeoUtil;
import selnotia.util.Logger;

import org.json.JSONObject;

public class ShopMapActivity extends Activity {

	static boolean flagB = false;

	String TAG = "ShopMapActivity-TAG";

	MapView mapView = null;

	/**
	 * Shop position the map is centred on, also sent as the old value with a correction.
	 */
	double oldLng = 0;
	double oldLat = 0;

	double busLng = 0;
	double busLat = 0;

	String city = null;

	Bitmap busIcon = null;
	Bitmap stationIcon = null;
	
	String shopName = null;
	String shopAddress = null;
	
	String shopId = null;

	SelnotiaApplication app = null;

	TextView title = null;
	TextView busLineText = null;
	View busBtn = null;

	Button modButton = null;

	LocalDb prefs = null;
	
	long unusedTime = 0;
	boolean flagT = false;
	/**
	 * Blocks a second correction post while set.
	 */
	boolean submitting = false;
	
	/**
	 * Server reply to the correction post, read by onCorrectionSaved.
	 */
	JSONObject response = null;
	
	final Runnable routeTask = new RouteRunnable(
			this
	);

	String userName = null;
	String userPhone = null;
	String userAddress = null;
	
	String udid = null;

	boolean correcting = false;
	boolean flagD = false;

	JSONObject resultJson = null;

	final android.os.Handler handler = new android.os.Handler();

	final Runnable pendingTask = new MapUpdateRunnable(
			this);

	/**
	 * Corrected position to submit; becomes oldLng and oldLat after a successful save.
	 */
	double newLng = 0;
	double newLat = 0;

	double busOldLng = 0;
	double busOldLat = 0;

	boolean flagL = false;

	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.shop_map);
		
		prefs = new LocalDb(this);

		Intent intent = getIntent();
		shopId = intent.getStringExtra("shop_id");
		shopName = intent.getStringExtra("shop_name");
		shopAddress = intent.getStringExtra("local_address");
		city = intent.getStringExtra("city");
		oldLng = intent.getDoubleExtra("gps_lng", 0);
		oldLat = intent.getDoubleExtra("gps_lat", 0);
		try {
			// When no shop_id extra is given, the keywords extra is parsed as JSON to find it; any
			// failure leaves shopId null.
			shopId = shopId != null ? shopId : new JSONObject(intent.getStringExtra("keywords")).getString("shop_id");
		} catch (Exception e) {
		}

		initViews();

		showBusRound();

	}

	void initViews() {

		View titleArea = findViewById(R.id.title_area);

		if (titleArea != null) {
			titleArea.setVisibility(View.VISIBLE);
		}

		Button back = (Button) findViewById(R.id.ret_btn);
		title = (TextView) findViewById(R.id.inner_title);

		busLineText = (TextView) findViewById(R.id.bus_line);

		if (title != null) {
			title.setText("查看地图");
		}

		if (back != null) {
			back.setOnClickListener(new BackClickListener(this));
		}

		modButton = (Button) findViewById(R.id.mod_btn);

		if (modButton != null) {
			modButton.setVisibility(View.VISIBLE);
			modButton.setOnClickListener(new ModClick(this));
		}

		mapView = (MapView) findViewById(R.id.bmapView);
		updateLocation(oldLng, oldLat);

		busBtn = findViewById(R.id.bus_btn);

		busLineText.setVisibility(View.GONE);

		busBtn.setOnClickListener(new BusBtnClick(this));
		busLineText.setOnClickListener(new BusTextClick(this));

	}

	
	void clearOverlays() {
		
	}

	/**
	 * Sends nothing when checkLogin fails; the login screen opens instead.
	 */
	void submitIfLoggedIn() {

		if (checkLogin()) {

			submitCorrection();

		}

	}

	/**
	 * Reads the response field rather than a parameter, so it must be set before this runs.
	 */
	void onCorrectionSaved() {

		try {

			JSONObject result = response;

			if (result!=null&&result.getBoolean("ret")) {

				Toast
						.makeText(this, "保存纠错纪录成功，客服会在2天内完成审核。",
						Toast.LENGTH_LONG).show();

				oldLng = newLng;
				oldLat = newLat;

				resetBusLine();

				modButton.setText("纠错");
				correcting = false;

			} else {

				Toast.makeText(this,
						 "保存纠错纪录失败！" + (result!=null ? "原因:"
								+ result.getString("msg") : ""),
								 Toast.LENGTH_SHORT).show();

			}

		} catch (Exception e) {

			Logger.debug(TAG, "" + e.getLocalizedMessage());

		}

	}

	
	protected void submitCorrection() {

		if (submitting) {

			return;
		}
		submitting = true;

		String url = new ServerConfig(this).getUrl(R.string.mod_shop_gps_url);
		
		Logger.debug(TAG, "url:" + url);

		loadUserInfo();

		// udid is filled in by checkLogin, so this relies on checkLogin having run first, as
		// submitIfLoggedIn does.
		new HttpAsyncClient(prefs).postJson(url, new CorrectionSaveCallback(this),
				new Object[] {"shop_id", shopId, "name", shopName, "phone_uid", udid,
						"new_lng", newLng, "new_lat", newLat,
						"old_lng", oldLng, "old_lat", oldLat,
						"user_name", userName, "phone", userPhone, "addr", userAddress});

	}

	/**
	 * Missing profile values become empty strings, so every user field is posted as a string.
	 */
	void  loadUserInfo() {
		
		userName = prefs.getValue("user-name");
		userPhone = prefs.getValue("user-phone");
		userAddress = prefs.getValue("p-user-address");
		
		userName = userName==null?"":userName;
		userPhone = userPhone==null?"":userPhone;
		userAddress = userAddress==null?"":userAddress;
		
	}
	
	
	/**
	 * The user counts as logged in only when the stored login_phone equals the stored ibg_udid;
	 * otherwise it shows a notice, starts UserLoginActivity with request code 1 and returns false.
	 */
	boolean checkLogin() {

		boolean ret = true;
		
		String phone = prefs.getValue("login_phone");
		udid = prefs.getValue("ibg_udid");
		Logger.debug(TAG, "udid:" + phone + " ibg_udid:"
				+ udid);
		if (phone == null || !phone.equals(udid)) {

			ret = false;
			Toast.makeText(this,
					getResources().getString(R.string.not_login_info2),
					Toast.LENGTH_LONG).show();

			Intent intent = new Intent(ShopMapActivity.this,
					UserLoginActivity.class);

			startActivityForResult(intent, 1);

		}

		return (ret);

	}

	void resetBusLine() {

	}

	
	void showBusRound() {

		Logger.info(TAG, "into showBusRound() city:" + city);

	}

	void calcDistance() {

		int distance = (int) GeoUtil.distance(busLng, busLat, oldLng, oldLat);

	}

	/**
	 * GeoPoint takes latitude first, in microdegrees truncated to int: 39.9 becomes 39900000.
	 */
	void updateLocation(double lng, double lat) {

		mapView.getController().setCenter(new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6)));

	}

	@Override
	public void onPause() {

		// The map is paused before the activity, resumed after it, and destroyed before
		// super.onDestroy.
		mapView.onPause();
		super.onPause();

	}

	@Override
	public void onResume() {

		SelnotiaApplication app = (SelnotiaApplication) this.getApplication();

		
		super.onResume();
		mapView.onResume();

	}

	@Override
	public void onDestroy() {

		mapView.destroy();
		super.onDestroy();

	}

}
