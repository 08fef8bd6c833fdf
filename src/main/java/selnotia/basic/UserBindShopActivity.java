/*
 * Runs a form that binds a shop account to the current user. The account must be all digits and
 * the password must pass InputValidator. submitBind guards with the submitting flag, shows the
 * loading area and hides the result area. It then posts the account, the hashed password and the
 * inherited udid through HttpAsyncClient with a BindResponseCallback. handleBindResult reads
 * whatever JSON is in result. On success it returns an Intent carrying bind_success and finishes;
 * otherwise it shows the server's reason in the result area.
 */
package selnotia.basic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.imgtop.R;
import selnotia.db.LocalDb;
import selnotia.http.HttpAsyncClient;
import selnotia.util.HashUtil;
import selnotia.util.InputValidator;
import selnotia.util.Logger;
import selnotia.util.StringUtils;

import org.json.JSONObject;

public class UserBindShopActivity extends SelnotiaBaseActivity{

    TextView userText;
    TextView pwdText;
    Button bindButton;
    String user;
    String pwd;
    
	public String logTag = "UserBindShopActivity-TAG";

	View shopInfoArea = null;
	LocalDb prefs = null;

	LinearLayout loadingLayout = null;

	TextView loadText = null;

	View resultView = null;
    TextView retInfo = null;
	View refreshView = null;
	
	/**
	 * Set when a request is sent, so repeated taps do not send a second bind while the flag is
	 * true.
	 */
	boolean submitting = false;
	
	/**
	 * Parsed server reply that handleBindResult reads. null is treated as a failure with no
	 * reason.
	 */
	JSONObject result = null;

	final Handler handler = new Handler();
	final Runnable updateRunnable = new BindUpdateRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.user_bind_shop);

		initViews();
		
		setupTitleBar();
	}
	
	void initViews(){
		userText = (TextView) findViewById(R.id.user);
		pwdText = (TextView) findViewById(R.id.pwd);
		bindButton = (Button) findViewById(R.id.bind_btn);
		
		loadingLayout = (LinearLayout) findViewById(R.id.loading);

		loadText = (TextView) findViewById(R.id.loadText);

		resultView = findViewById(R.id.load_result);

		retInfo = (TextView) findViewById(R.id.ret_info);

		refreshView = findViewById(R.id.refresh);
		// The refresh area and the bind button each get their own BindClickListener instance.
		refreshView
				.setOnClickListener(new BindClickListener(this));

		bindButton.setOnClickListener(new BindClickListener(this));

		shopInfoArea = (View) findViewById(R.id.shop_info_area);
		shopInfoArea.setOnClickListener(new ShopAccountClickListener(this));
		
	}
	
	void setupTitleBar(){
		View titleArea = (View)findViewById(R.id.title_area);
		if(titleArea!=null){
			titleArea.setVisibility(View.VISIBLE);
		}
		View retBtn = (View) findViewById(R.id.ret_btn);
		
		TextView title = ((TextView)findViewById(R.id.inner_title));
		
		if(title!=null){
			title.setText("绑定我的商铺");
		}
		
		if (retBtn != null) {
			retBtn.setOnClickListener(new BackClickListener(this));
		}
		
		View refreshBtn = (View)findViewById(R.id.refresh_list);
		// Unlike the title and back views, this view is not null-checked, so the layout must
		// contain refresh_list.
		refreshBtn.setOnClickListener(new RefreshListClickListener(this));
    }

	boolean validateInput(){
		boolean valid = false;
		user = userText.getText().toString();
		pwd = pwdText.getText().toString();
		
		// Any all-digit account passes here, such as a shop ID or a phone number. The password is
		// checked only after the account passes, so at most one error dialog appears.
		if(user!=null && StringUtils.isDigits(user)){
			if(pwd!=null && InputValidator.isValidPassword(pwd)){
				valid = true;
			}else{
				new AlertDialog.Builder(this)
				.setMessage("密码格式不正确！")
				.setPositiveButton("确定", null).create().show();
			}
		}else{
			new AlertDialog.Builder(this)
			.setMessage("输入的商铺帐号格式不正确，请输入数字帐号（商铺ID/手机号码）！")
			.setPositiveButton("确定", null).create().show();
		}
		return valid;
	}

	void submitBind(){
		// Validation runs first, so an invalid form still shows its dialog while a request is in
		// flight.
		if(validateInput() && !submitting){
			submitting = true;

		    loadingLayout.setVisibility(View.VISIBLE);

		    resultView.setVisibility(View.GONE);

			String url = serverUrls.getUrl(R.string.user_bind_shop_url);

			Logger.log(logTag, "url:" + url);
			
			// Arguments are a flat key/value array: user, pwd (hashed, not the raw text) and uid.
			new HttpAsyncClient(dataStore).postJson(url, new BindResponseCallback(this), new Object[]{"user", user, "pwd", HashUtil.hash(pwd), "uid", udid});
		}
	}
	
	void handleBindResult(){
		JSONObject jsonRet = result;

		try {
			// A reply without "ret" throws and ends in the generic failure text in the catch.
			if (jsonRet != null && jsonRet.getBoolean("ret")) {
				Toast.makeText(this, "绑定成功.", Toast.LENGTH_LONG).show();
				
				loadingLayout.setVisibility(View.GONE);
				
				Intent data = new Intent();
				data.putExtra("bind_success", true);
				
				// Result code 0 has the same value as RESULT_CANCELED, so the bind_success extra,
				// not the code, is what marks success.
				setResult(0, data);
				
				finish();
			} else {
				// With a JSON reply the server's "msg" follows the failure text; with a null reply
				// only the failure text is shown.
				String err = (jsonRet != null ? "原因:" + jsonRet.getString("msg")
						: "");
				retInfo.setText("绑定失败！" + err);

				resultView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			retInfo.setText("绑定失败！");
			resultView.setVisibility(View.VISIBLE);
		}
	}
}
