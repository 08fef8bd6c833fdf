/*
 * Runs a password-reset screen: it checks a phone number and a new password, then posts them with
 * a set of device identifiers. submit guards with the submitting flag, shows loading and hides the
 * result area. It then calls HttpAsyncClient with a FindPwdResponseCallback. handleResult reads
 * the JSON held in result, finishing the screen on success or showing the server's reason.
 * serverUrls, dataStore, TAG, loadDeviceIds and the device id fields come from
 * SelnotiaBaseActivity.
 */
package selnotia.basic;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.imgtop.R;
import selnotia.http.HttpAsyncClient;
import selnotia.util.HashUtil;
import selnotia.util.InputValidator;
import selnotia.util.Logger;
import selnotia.widget.TitleLayout;

import org.json.JSONObject;

public class UserFindPwdActivity extends SelnotiaBaseActivity {
	
	protected Button modButton;
	protected Button sendMsgButton;
	EditText phoneEdit;
	EditText pwdEdit;

	String phone = null;
	String pwd = null;
	
	LinearLayout loadingLayout = null;

	TextView loadText = null;

	View resultView = null;

	TextView retInfo = null;
	
	View refreshView = null;
	
	TitleLayout titleBar = null;

	/**
	 * Set when a request is sent, so repeated taps do not post again while the flag is true.
	 */
	boolean submitting = false;

	/**
	 * Parsed server reply that handleResult reads. null is treated as a failure with no reason.
	 */
	JSONObject result = null;

	final Handler handler = new Handler();
	final Runnable updateRunnable = new FindPwdUpdateRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.find_pwd);

		this.setTitle("找回密码");
		
		initViews();
		
		initTitle();
	}

	void initTitle() {
		titleBar = (TitleLayout) this.findViewById(R.id.title_area);
		titleBar.setTitle("找回密码");
	
		// The title bar's refresh action goes to a TitleRefreshListener, separate from the refresh
		// view below.
		titleBar.setRefreshListener(new TitleRefreshListener(this));
		
		titleBar.setButtonsVisible(true, true, true);

	}
	
	void initViews() {
		modButton = (Button) findViewById(R.id.mod_btn);
		sendMsgButton = (Button) findViewById(R.id.send_msg_btn);
		phoneEdit = (EditText) findViewById(R.id.phone);
		pwdEdit = (EditText) findViewById(R.id.pwd);
		

		loadingLayout = (LinearLayout) findViewById(R.id.loading);

		loadText = (TextView) findViewById(R.id.loadText);

		resultView = findViewById(R.id.load_result);

		retInfo = (TextView) findViewById(R.id.ret_info);

		refreshView = findViewById(R.id.refresh);
		// The error area's refresh view, the modify button and the send-code button each get their
		// own listener type.
		refreshView
				.setOnClickListener(new FindPwdRefreshListener(this));

		modButton.setOnClickListener(new ModPwdClickListener(this));
		sendMsgButton.setOnClickListener(new SendCodeClickListener(this));
	}
	
	boolean validateInput(){
		boolean valid = false;
		phone = phoneEdit.getText().toString();
		pwd = pwdEdit.getText().toString();
		
		// The phone is checked before the password, so only the first error gets a toast.
		if (phone != null && InputValidator.isValidPhone(phone)) {
			if (pwd != null && InputValidator.isValidPassword(pwd)) {
				valid = true;
			} else {
				Toast.makeText(this, "密码格式不正确！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "手机号码格式不正确！", Toast.LENGTH_SHORT).show();
		}
		return valid;
	}

	void submit(){
		if(validateInput() && !submitting){
			submitting = true;

		    loadingLayout.setVisibility(View.VISIBLE);

			resultView.setVisibility(View.GONE);

			String url = serverUrls.getUrl(R.string.mod_user_pwd2_url);
			// This log shows imsi before loadDeviceIds refreshes it; the log after the call shows
			// the value that is sent.
			Logger.log(TAG, "url:" + url + " imsi:" + imsi);

			// Must run before the argument array is built, because the device fields are read at
			// that moment.
			loadDeviceIds();

			Logger.log(TAG, "imsi:" + imsi);
			
						
			// Arguments are a flat key/value array: phone, hashed pwd, then device ids, app kind
			// and version, manufacturer, model, SDK version and module name.
			new HttpAsyncClient(dataStore).postJson(url,new FindPwdResponseCallback(this),
			new Object[]{"phone", phone, "pwd", HashUtil.hash(pwd),"imsi", imsi,"imei",imei,"imsi",imsi,"serial_num",serialNumber,"mac",macAddress,
			"android_id",androidId,"ibg_kind",ibgKind, "ibg_ver",appVersion,"m",manufacturer,"model",deviceModel,"sdk_ver",sdkVersion,"module",moduleName});
		}
	}
	
	void handleResult() {
		JSONObject jsonRet = result;

		try {
			// A reply without "ret" or a failed reply without "msg" throws, and the error is only
			// printed, leaving the visible areas unchanged.
			if (jsonRet != null && jsonRet.getBoolean("ret")) {
				Toast.makeText(this, "改密成功！", Toast.LENGTH_LONG).show();

				finish();
			} else {
				String err = (jsonRet != null ? "原因:" + jsonRet.getString("msg")
						: "");
				retInfo.setText("改密失败！" + err);

				resultView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
