/*
 * Signs a user in with an account and password. validateInput reads and checks the two fields,
 * autoLogin posts them to the login endpoint, and onLoginResult handles the reply held in
 * response. On success the reply's profile and session fields are copied into both LocalDb and
 * AppPrefs and three broadcasts are sent. The activity then sets result code 0 with
 * "login_success" true and finishes. On failure the server message appears in the result view, and
 * the loggingIn flag stops a second request once one has started.
 */
package selnotia.basic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.util.prefs.AppPrefs;

import selnotia.db.LocalDb;
import selnotia.imgtop.R;
import selnotia.http.HttpAsyncClient;
import selnotia.util.HashUtil;
import selnotia.util.InputValidator;
import selnotia.util.Logger;
import selnotia.util.StringUtils;
import com.eltevio.dgc.widget.custom.LoadingDialog;
import selnotia.widget.TitleLayout;

import org.json.JSONObject;

// 用户登录界面
public class UserLoginActivity extends SelnotiaBaseActivity {

	TextView phoneView, pwdView;
	View registButton, loginButton;

	View findPwdButton = null;

	LocalDb prefs = null;

	LoadingDialog progressDialog = null;

	LinearLayout loadingLayout = null;
	View loadResultView = null;
	TextView loadTextView = null, retInfoView = null;
	View refreshView = null;

	String account, password;

	double latitude = 0.0, longitude = 0.0;
	String address = null;

	TitleLayout titleBar = null;

	static boolean autoLoginDone = false;

	void initTitleLayout() {
		titleBar = (TitleLayout) findViewById(R.id.title_area);

		titleBar.setTitle("登录");

		titleBar.setRefreshListener(new UserLoginTitleRefreshListener(this));

		titleBar.setButtonsVisible(true, false, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.user_login3);

		prefs = new LocalDb(this);

		bindViews();
		initTitleLayout();
	}

	/**
	 * Set by autoLogin before the request goes out, so repeated calls return early.
	 */
	boolean loggingIn = false;

	void bindViews() {
		phoneView = (TextView) findViewById(R.id.phone);
		pwdView = (TextView) findViewById(R.id.pwd);

		loginButton = findViewById(R.id.login_btn);
		registButton = findViewById(R.id.regist_btn);

		findPwdButton = findViewById(R.id.find_pwd);

		progressDialog = new LoadingDialog(this);

		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		loadTextView = (TextView) findViewById(R.id.loadText);
		loadResultView = findViewById(R.id.load_result);
		retInfoView = (TextView) findViewById(R.id.ret_info);
		refreshView = findViewById(R.id.refresh);
		refreshView.setOnClickListener(new UserLoginReloadListener(this));

		loginButton.setOnClickListener(new LoginClickListener(this));

		registButton.setOnClickListener(new RegisterClickListener(this));

		findPwdButton.setOnClickListener(new FindPwdClickListener(this));
	}

	/**
	 * The account needs at least one character and the password must pass isValidPassword; the
	 * first failure shows a dialog and returns false, so the password is not checked when the
	 * account is empty.
	 */
	boolean validateInput() {
		account = phoneView.getText().toString();
		password = pwdView.getText().toString();

		if (account == null || account.length() < 1) {
			new AlertDialog.Builder(UserLoginActivity.this)
					.setMessage("输入的帐号格式不正确，须为1位以上的字符！")
					.setPositiveButton("确定", null).create().show();
			return false;
		} else if (password == null || !InputValidator.isValidPassword(password)) {
			new AlertDialog.Builder(UserLoginActivity.this).setMessage("密码格式不正确！")
					.setPositiveButton("确定", null).create().show();
			return false;
		}

		return true;
	}

	/**
	 * Every field is read with getString, which throws when a key is missing, and the outer catch
	 * only logs. If "img_id" is absent, for example, phone, name, password and session_id are
	 * already written to LocalDb, while AppPrefs and the later keys stay unchanged.
	 */
	void saveLoginInfo(JSONObject jb) {
		if (jb != null) {
			try {
				prefs.setValue("user-phone", jb.getString("phone"), "");
				prefs.setValue("user-name", jb.getString("user_name"), "");
				prefs.setValue("user-pwd", password, "");
				prefs.setValue("session_id", jb.getString("session_id"), "");
				prefs.setValue("user-img-id", jb.getString("img_id"), "");

				String phone_uid = jb.getString("phone_uid");
				Log.e("udidudidudidudidudidudidudid",phone_uid+"");
				// Read before any rewrite so the stored id can be compared with the new phone_uid.
				String ibg_udid0 = prefs.getValue("ibg_udid");
				AppPrefs.getInstance().setUdid(phone_uid);
				AppPrefs.getInstance().setSid(jb.getString("session_id"));
				AppPrefs.getInstance().setUserPwd(password);
				AppPrefs.getInstance().setUserImgId(jb.getString("img_id"));
				AppPrefs.getInstance().setPhoneNum(jb.getString("phone"));
				AppPrefs.getInstance().setUserName(jb.getString("user_name"));


				// 对比并关联原ibg_udid
				if (ibg_udid0 == null
						|| (ibg_udid0 != null && !ibg_udid0.equals(phone_uid)
								&& jb.getString("safe_md5") != null)) {
					// Reached when no ibg_udid was stored or the stored one differs from
					// phone_uid. With stored "A" and reply "B" both keys are rewritten; with
					// stored "B" they are kept. getString never returns null, so the safe_md5 test
					// either passes or throws.
					prefs.setValue("ibg_udid", phone_uid, "");
					prefs.setValue("safe_md5", jb.getString("safe_md5"), "");

					Logger.log(TAG, "associate new phone_uid:" + phone_uid
							+ " and old ibg_udid0:" + ibg_udid0);
				}

				prefs.setValue("login_phone", phone_uid, "");

				// The cached home-user JSON is patched only when it already exists, and its own
				// catch keeps a malformed cache from reaching the outer handler.
				String userInfoJSONStr = prefs.getValue("user_home_user_info_json");
				if (userInfoJSONStr != null) {
					try {
						JSONObject tmp_json = new JSONObject(userInfoJSONStr);

						tmp_json.put("name", jb.getString("user_name"));
						tmp_json.put("phone", jb.getString("phone"));
						tmp_json.put("img_id", jb.getString("img_id"));

						prefs.setValue("user_home_user_info_json", tmp_json.toString(),
								"");

						Logger.log(TAG, "tmp-json:" + tmp_json);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				Logger.log(TAG,
						""
								+ (e == null ? "null" : e
										.getLocalizedMessage()));
			}
		}
	}

	void autoLogin() {
		if (loggingIn)
			return;

		loggingIn = true;

		loadingLayout.setVisibility(View.VISIBLE);
		loadResultView.setVisibility(View.GONE);

		// Refreshes coordinates from AppPrefs; a stored value that is not numeric throws
		// NumberFormatException from here, after loggingIn is already set.
		loadLocation();

		String url = serverUrls.getUrl(R.string.login_auto_url);

		String time_str = System.currentTimeMillis() + "";
		// the signature is computed but not sent with the request
		HashUtil.hash(getString(R.string.cb_key) + time_str);

		// Only the account and password are posted, under "user" and "pwd".
		new HttpAsyncClient(dataStore).postJson(url, new LoginCallback(this),
				new Object[] { "user", account, "pwd", password });
	}

	JSONObject response = null;
	final Handler handler = new Handler();

	final Runnable delayedTask = new LoginResultRunnable(this);

	/**
	 * Success needs a non-null reply with "ret" true, and saveLoginInfo runs before the broadcasts
	 * and finish. A null reply shows "登录失败！" with no reason appended.
	 */
	void onLoginResult() {
		JSONObject jb = response;

		try {
			if (jb != null && jb.getBoolean("ret")) {
				Toast.makeText(this, "登录成功！", Toast.LENGTH_LONG).show();

				saveLoginInfo(jb);

				loadingLayout.setVisibility(View.GONE);

				// Action names come from string resources; the channel-list and friends broadcasts
				// carry op=refresh, and the login-status one has no extras.
				String pinDaoListRefreshAction = getString(R.string.pindao_list_need_refresh);
				Intent refreshReqIntent = new Intent(pinDaoListRefreshAction);
				refreshReqIntent.putExtra("op", "refresh");
				sendBroadcast(refreshReqIntent);

				String userLoginAction = getString(R.string.user_login_status_action);
				Intent locationIntent = new Intent(userLoginAction);
				sendBroadcast(locationIntent);

				String userFriendsViewAction = getString(R.string.user_friends_view_action);
				Intent userFriendsIntent = new Intent(userFriendsViewAction);
				userFriendsIntent.putExtra("op", "refresh");
				sendBroadcast(userFriendsIntent);

				Intent intent = new Intent();
				intent.putExtra("login_success", true);
				setResult(0, intent);

				finish();
			} else {
				String errInfo = "";
				if (jb != null) {
					errInfo = "原因:" + jb.getString("msg");
				}

				retInfoView.setText("登录失败！" + errInfo);
				loadResultView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the previous field values when a stored coordinate is null or empty. An address that
	 * is null, the text "null" or shorter than three characters, e.g. "ab", is replaced by "未知地点"
	 * before the coordinates formatted with formatDouble(…, 3) are appended in parentheses.
	 */
	void loadLocation() {
		String longitude = AppPrefs.getInstance().getLongitude();
		String latitude = AppPrefs.getInstance().getLatitude();

		if (longitude != null && !longitude.equals("")) {
			this.longitude = Double.parseDouble(longitude);
		}

		if (latitude != null && !latitude.equals("")) {
			this.latitude = Double.parseDouble(latitude);
		}

		address = AppPrefs.getInstance().getAddress();
		String addressText = (address != null && !address.equals("null")
				&& address.length() >= 3 ? address : "未知地点")
				+ "(" + StringUtils.formatDouble(this.longitude, 3) + ","
				+ StringUtils.formatDouble(this.latitude, 3) + ")";
	}
}
