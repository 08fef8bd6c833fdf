/*
 * Shows the shop address, takes the comment text and posts it with the shop keywords, the device
 * id and the address. The reply arrives in onResult on the request thread and is kept in result.
 * The activity then posts itself as the Runnable, so run handles the reply on the main thread. On
 * success, the day's count for this shop is incremented under the key CommentDoubleCheck.todayKey
 * builds.
 */
package selnotia.basic;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.http.HttpAsyncClient;
import selnotia.http.HttpCallback;
import selnotia.imgtop.R;

import org.json.JSONObject;

/**
 * 发布商家评论（extras：keywords 为 {"shop_id":…}，local_address 为商家地址）。
 */
public class ShuijiSubmitActivity extends SelnotiaBaseActivity implements View.OnClickListener, HttpCallback, Runnable {

	String keywords = null;
	String address = null;
	EditText contentEdit = null;
	View submitButton = null;
	JSONObject result = null;
	final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shuiji_submit);

		keywords = getIntent().getStringExtra("keywords");
		address = getIntent().getStringExtra("local_address");

		((TextView) findViewById(R.id.local_address)).setText(address == null ? "" : address);
		contentEdit = (EditText) findViewById(R.id.content);
		submitButton = findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String content = contentEdit.getText().toString().trim();
		if (content.length() == 0) {
			showToast("评论不能为空！", Toast.LENGTH_SHORT);
			return;
		}
		// Disabled until the reply arrives so a second tap cannot send the comment twice; run
		// re-enables it in every outcome.
		submitButton.setEnabled(false);
		new HttpAsyncClient(dataStore).postJson(serverUrls.getUrl(R.string.shop_comment_url), this,
				"keywords", keywords, "content", content, "phone_uid", udid, "addr", address);
	}

	@Override
	public void onResult(JSONObject json) {
		result = json;
		handler.post(this);
	}

	@Override
	public void run() {
		submitButton.setEnabled(true);
		try {
			// A null reply or a false ret leads to the failure toast; a reply without a msg key
			// throws and ends in the catch.
			if (result != null && result.getBoolean("ret")) {
				String key = CommentDoubleCheck.todayKey(keywords);
				String times = dataStore.getValue(key);
				// No entry becomes "1"; "2" becomes "3".
				dataStore.setValue(key, "" + (times == null ? 1 : Integer.parseInt(times) + 1), "");
				showToast("发布商家评论成功！", Toast.LENGTH_SHORT);
				finish();
			} else {
				showToast("发布失败！" + (result != null ? "原因：" + result.getString("msg") : ""), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			showToast("发布失败！", Toast.LENGTH_SHORT);
		}
	}
}
