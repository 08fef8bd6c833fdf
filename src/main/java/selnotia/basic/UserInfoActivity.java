/*
 * Lets a signed-in user edit their display name and phone, or change their password, by reading
 * the form fields, validating them locally and posting them to the server with the session
 * identifiers. The two submission paths share one submitting flag, the loading overlay and the
 * response field, and modType records which path is in flight (1 for info, 2 for password). The
 * result handlers read the stored response. On success they persist the new values locally and set
 * an activity result with "edit" true; otherwise they show the server message in the result view.
 * On creation the form is filled from AppPrefs, and a sign-in prompt appears when no user name is
 * stored.
 */
package selnotia.basic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.entity.event.PindaoListEvent;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.widget.custom.OCTitleLayout;

import de.greenrobot.event.EventBus;

import selnotia.db.LocalDb;
import selnotia.global.SelnotiaApplication;
import selnotia.imgtop.R;
import selnotia.http.HttpAsyncClient;
import selnotia.util.HashUtil;
import selnotia.util.InputValidator;
import selnotia.util.Logger;
import selnotia.widget.TitleLayout;

import org.json.JSONObject;

public class UserInfoActivity extends SelnotiaBaseActivity {
	protected EditText nameEdit, phoneEdit;
	protected EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;
	protected Button modInfoButton, modPwdButton, cancelInfoButton,
			cancelPwdButton;

	/**
	 * Key-value store written under "user-name", "user-phone" and "user-pwd" when a change
	 * succeeds.
	 */
	protected LocalDb prefs = null;

	protected String userName = null, userPhone = null;
	protected String oldPwd = null, newPwd = null, confirmPwd = null;

	protected Intent intent = null;

	double latitude = 0.0, longitude = 0.0;

	SelnotiaApplication app = null;

	LinearLayout loadingLayout = null;
	TextView loadTextView = null;
	View loadResultView = null;
	TextView retInfoView = null;
	View refreshView = null;

	// 1: modifying user info, 2: modifying password
	int modType = 0;

	TitleLayout titleBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.user_info);

		OCTitleLayout titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);

		titleLayout.setTitleText("修改个人信息");

		LinearLayout refreshContainer = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.msg_refresh_btn, null);
		refreshContainer.setOnClickListener(new UserInfoRefreshButtonListener(this));
		titleLayout.getRightExpandLL().addView(refreshContainer);

		prefs = new LocalDb(this);

		intent = getIntent();

		bindViews();
		initTitleLayout();
		// Must follow bindViews, because it writes into nameEdit and phoneEdit, which are null
		// until found.
		loadUserInfo();

		bindClickListeners();

		// Runs after the form is populated; the dialog appears only when the stored user name is
		// null or empty.
		showLoginDialog();

	}

	void initTitleLayout() {
		titleBar = (TitleLayout) findViewById(R.id.title_area);

		titleBar.setTitle("修改个人信息");

		titleBar.setRefreshListener(new UserInfoTitleRefreshListener(this));

		titleBar.setButtonsVisible(true, false, true);
	}

	void bindViews() {
		nameEdit = (EditText) findViewById(R.id.name);
		phoneEdit = (EditText) findViewById(R.id.phone);

		oldPwdEdit = (EditText) findViewById(R.id.old_pwd);
		newPwdEdit = (EditText) findViewById(R.id.new_pwd1);
		confirmPwdEdit = (EditText) findViewById(R.id.new_pwd2);

		modInfoButton = (Button) findViewById(R.id.mod_info_btn);
		modPwdButton = (Button) findViewById(R.id.mod_pwd_btn);

		cancelInfoButton = (Button) findViewById(R.id.cancel_1);
		cancelPwdButton = (Button) findViewById(R.id.cancel_2);

		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		loadTextView = (TextView) findViewById(R.id.loadText);
		loadResultView = findViewById(R.id.load_result);
		retInfoView = (TextView) findViewById(R.id.ret_info);
		refreshView = findViewById(R.id.refresh);
		refreshView.setOnClickListener(new UserInfoReloadListener(this));
	}

	void loadUserInfo() {
		userName = AppPrefs.getInstance().getUserName();
		userPhone = AppPrefs.getInstance().getPhoneNum();

		// Null values become "" so the edit fields start empty rather than receiving null.
		userName = userName == null ? "" : userName;
		userPhone = userPhone == null ? "" : userPhone;

		nameEdit.setText(userName);
		phoneEdit.setText(userPhone);
	}

	void bindClickListeners() {
		modInfoButton.setOnClickListener(new ModInfoClickListener(this));

		modPwdButton.setOnClickListener(new ModPwdClickListener(this));

		cancelInfoButton.setOnClickListener(cancelClickListener);

		cancelPwdButton.setOnClickListener(cancelClickListener);
	}

	/**
	 * One listener instance is shared by both cancel buttons; as a field initializer it exists
	 * before onCreate binds it.
	 */
	View.OnClickListener cancelClickListener = new UserInfoCancelListener(this);

	/**
	 * Checks the phone before the name and returns at the first failure, so at most one toast
	 * shows; relies on readInputs having just refreshed userPhone and userName.
	 */
	boolean validateUserInfo() {
		boolean ret = false;

		if (userPhone == null || !InputValidator.isValidPhone(userPhone)) {
			Toast.makeText(UserInfoActivity.this, "手机号码格式错误！",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!InputValidator.isValidName(userName)) {
			Toast.makeText(UserInfoActivity.this, "用户称呼格式错误！",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		ret = true;

		return ret;
	}

	/**
	 * All three passwords must pass isValidPassword before they are compared, so valid but
	 * different entries, e.g. new "abc123" and confirm "abc124", reach the second toast.
	 */
	boolean validatePassword() {
		boolean ret = false;

		if (!(InputValidator.isValidPassword(oldPwd) && InputValidator.isValidPassword(newPwd) && InputValidator
				.isValidPassword(confirmPwd))) {
			Toast.makeText(UserInfoActivity.this, "密码格式错误！", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		if (!newPwd.equals(confirmPwd)) {
			Toast.makeText(UserInfoActivity.this, "新密码输入不一致！",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		ret = true;

		return ret;
	}

	void readInputs() {
		// Name and phone are trimmed but passwords are not, so spaces typed in a password are
		// kept.
		userName = nameEdit.getText().toString().trim();
		userPhone = phoneEdit.getText().toString().trim();

		oldPwd = oldPwdEdit.getText().toString();
		newPwd = newPwdEdit.getText().toString();
		confirmPwd = confirmPwdEdit.getText().toString();
	}

	void saveUserInfo() {
		// Both LocalDb and AppPrefs are updated because loadUserInfo reads AppPrefs, so a later
		// reload shows the new values.
		prefs.setValue("user-name", userName, "");
		prefs.setValue("user-phone", userPhone, "");

		AppPrefs.getInstance().setUserName(userName);
		AppPrefs.getInstance().setPhoneNum(userPhone);

		// Posted only after both stores hold the new name and phone.
		EventBus.getDefault().post(new PindaoListEvent("pin_dao_refresh"));
		EventBus.getDefault().post(new LoginStatusEvent());
	}

	/**
	 * Checked after validation, so invalid input still gets its toast while a request is pending;
	 * shared by both submit paths, so only one request of either kind starts.
	 */
	boolean submitting = false;

	void submitUserInfo() {
		readInputs();

		if (!validateUserInfo())
			return;

		if (submitting)
			return;

		submitting = true;

		modType = 1;

		// Hiding the result view clears any earlier failure message, and focusing the overlay
		// moves focus off the form while the request runs.
		loadingLayout.setVisibility(View.VISIBLE);
		loadResultView.setVisibility(View.GONE);
		loadingLayout.setFocusableInTouchMode(true);
		loadingLayout.setFocusable(true);
		loadingLayout.requestFocus();

		String url = serverUrls.getUrl(R.string.mod_user_info_url);

		// The same udid value is sent as both "phone_uid" and "s_udid"; serverUrls, dataStore,
		// udid and sessionId come from the base activity.
		new HttpAsyncClient(dataStore).postJson(url, new ModInfoCallback(this),
				new Object[] { "phone", userPhone, "name", userName, "phone_uid", udid, "s_id", sessionId, "s_udid", udid});

	}

	/**
	 * Both result handlers read the reply from this field instead of a parameter, so it must hold
	 * the reply for the request being handled.
	 */
	JSONObject response = null;
	final Handler handler = new Handler();

	final Runnable modInfoResultTask = new ModInfoResultRunnable(this);

	final Runnable modPwdResultTask = new ModPwdResultRunnable(this);

	/**
	 * Success needs a non-null reply whose "ret" is true. A null reply shows the busy reason, and
	 * a reply without "ret" or "msg" throws JSONException, which is caught and printed, leaving
	 * the overlay and result view as they were.
	 */
	void onModifyInfoResult() {
		JSONObject jb = response;

		try {
			if (jb != null && jb.getBoolean("ret")) {
				Toast.makeText(this, "个人资料修改成功！", Toast.LENGTH_SHORT).show();

				saveUserInfo();

				Intent intent = new Intent();
				intent.putExtra("edit", true);
				setResult(0, intent);

			} else {
				String errInfo = "";
				if (jb != null) {
					errInfo = "原因：" + jb.getString("msg");
				} else {
					errInfo = "原因：系统繁忙";
				}

				retInfoView.setText("修改个人资料失败！" + errInfo);
				loadResultView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as the info handler, but the new password is saved on success and exceptions are
	 * logged through Logger rather than printed.
	 */
	void onModifyPwdResult() {
		JSONObject jb = response;

		try {
			if (jb != null && jb.getBoolean("ret")) {
				Toast.makeText(this, "修改密码成功！", Toast.LENGTH_SHORT).show();

				savePassword();

				Intent intent = new Intent();
				intent.putExtra("edit", true);
				setResult(0, intent);
			} else {
				String errInfo = "";
				if (jb != null) {
					errInfo = "原因：" + jb.getString("msg");
				} else {
					errInfo = "原因：系统繁忙";
				}

				retInfoView.setText("修改密码失败！" + errInfo);
				loadResultView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Logger.log(TAG, "" + (e == null ? "null" : e.getLocalizedMessage()));
		}
	}

	void savePassword() {
		// Stores the same HashUtil.hash value that was sent as "new_pwd".
		prefs.setValue("user-pwd", HashUtil.hash(newPwd), "");
	}

	void submitPassword() {
		readInputs();

		if (!validatePassword())
			return;

		if (submitting)
			return;

		submitting = true;

		modType = 2;

		loadingLayout.setVisibility(View.VISIBLE);
		loadResultView.setVisibility(View.GONE);
		loadingLayout.setFocusableInTouchMode(true);
		loadingLayout.setFocusable(true);
		loadingLayout.requestFocus();

		String url = serverUrls.getUrl(R.string.mod_user_pwd_url);

		// Old and new passwords are hashed before sending; confirmPwd is only compared locally and
		// never sent.
		new HttpAsyncClient(dataStore).postJson(url, new ModPwdCallback(this),
				new Object[] { "pwd", HashUtil.hash(oldPwd), "new_pwd",
						HashUtil.hash(newPwd), "phone_uid", udid, "s_id", sessionId, "s_udid", udid });
	}

	void showLoginDialog(){
		// This local variable shadows the field and reads AppPrefs directly, so the check does not
		// depend on what loadUserInfo left in the field.
		String userName = AppPrefs.getInstance().getUserName();
		if (userName == null || userName.length() < 1) {
			new AlertDialog.Builder(UserInfoActivity.this).setTitle("您未登录帐户")
					.setMessage("1、您已经注册邻趣，请登录。\n" +
							"2、未注册帐户，请花1分钟即可完成注册。\n\n" +
							"邻趣，周边生活百事通，你的生活管家。" +
							"欢迎你注册邻趣帐号！")
					.setPositiveButton("注册", new UserInfoRegisterListener(this)).setNeutralButton("登录", new UserInfoLoginListener(this))
					.setNegativeButton("取消", new UserInfoDialogCancelListener(this)).create().show();
		}
	}

	@Override
	protected void onActivityResult(int req, int ret, Intent dat) {
		// Returns with no data intent are ignored entirely, so request code 0 reloads the form
		// only when the returning activity set result data.
		if (dat == null)
			return;

		Logger.log("dbg", "onActivityResult: req:" + req + " ret:" + ret
				+ " intent:" + dat);

		switch (req) {
		case 0: {
			// Refills the form from AppPrefs, e.g. after a sign-in launched from the dialog.
			loadUserInfo();
			break;
		}
		default:
			break;
		}
	}
}
