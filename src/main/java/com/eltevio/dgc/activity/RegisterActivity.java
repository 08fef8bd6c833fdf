/*
 * Handles the first step of registration: the user enters a phone number, asks for an SMS code,
 * types the code in, and the server checks it. Sending the code is handed to PhoneRegister, which
 * receives the phone field and the send button; checkCode does the check itself. The views are
 * created in initLayout, and initViews uses those fields, so it must run after initLayout. A
 * successful check opens UserRegistActivity and closes this screen; a failed one shows the
 * server's message.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.actions.PhoneRegister;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.util.http.HttpCallback;
import com.eltevio.dgc.util.http.HttpRequestManager;
import com.eltevio.dgc.util.text.ValidateUtil;
import com.eltevio.dgc.view.impl.ButtonFieldView;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;

import org.json.JSONObject;

import selnotia.basic.UserRegistActivity;
import selnotia.imgtop.R;

/**
 * 注册的第一步：验证手机号码。号码未注册时发短信验证码（PhoneRegister），填对验证码后进入注册信息页。
 */
public class RegisterActivity extends BaseFragmentActivity {

    EditText phoneEdit;
    EditText codeEdit;
    Button sendCodeButton;
    Button nextButton;
    PhoneRegister phoneRegister;
    /**
     * True while a code check is in flight, so repeated taps send nothing; both callback methods
     * clear it.
     */
    boolean checking = false;

    @Override
    protected void initLayout() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        OCTitleLayout title = new OCTitleLayout(this, null);
        title.setTitleText("注册");
        root.addView(title);

        LinearLayout phoneRow = new LinearLayout(this);
        phoneEdit = new EditText(this);
        phoneEdit.setHint("手机号码");
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneRow.addView(phoneEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        sendCodeButton = new Button(this);
        sendCodeButton.setText("获取验证码");
        phoneRow.addView(sendCodeButton);
        root.addView(phoneRow);

        codeEdit = new EditText(this);
        codeEdit.setHint("短信验证码");
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(codeEdit);

        nextButton = new Button(this);
        nextButton.setText("下一步");
        root.addView(nextButton);
        setContentView(root);
    }

    @Override
    protected void initViews() {
        // The send button only calls PhoneRegister.submit; reading the number and requesting the
        // SMS happen there.
        phoneRegister = new PhoneRegister(this, new ButtonFieldView(phoneEdit, sendCodeButton));
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneRegister.submit();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCode();
            }
        });
    }

    /**
     * This screen has no data to load.
     */
    @Override
    protected void initData() {
    }

    /** 把号码和验证码交给服务器核对 */
    void checkCode() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Input is validated before the busy flag is checked, so bad input still shows a toast
        // while a check is running.
        if (!ValidateUtil.isPhoneNumber(phone)) {
            showToast(this, "手机号码有误，请重新输入");
            return;
        }
        if (code.length() == 0) {
            showToast(this, "请输入短信验证码");
            return;
        }
        if (checking) {
            return;
        }
        checking = true;
        String url = ImageUrls.getUrl(this, R.string.check_sms_code_url);
        // Sends the phone, the code and the app's ibg_kind resource string; the reply arrives in
        // CodeCheckCallback.
        new HttpRequestManager(new CodeCheckCallback()).postRequest(url, false, "phone", phone, "code", code,
                "ibg_kind", getString(R.string.ibg_kind));
    }

    /**
     * An inner class, so it can reset checking and start activities for this screen.
     */
    class CodeCheckCallback extends HttpCallback {

        @Override
        public void onResponse(ResponseInfo response) {
            // Reset first, so every outcome, including unreadable data, allows another attempt.
            checking = false;
            JSONObject json;
            try {
                // Any failure here, including a result that is null or not a String, is caught and
                // shows the parse-error toast.
                json = new JSONObject((String) response.result);
            } catch (Exception e) {
                showToast(RegisterActivity.this, "数据解析异常");
                return;
            }
            if (json.optBoolean("ret")) {
                startActivity(new Intent(RegisterActivity.this, UserRegistActivity.class));
                // Finishing after starting the next step means Back does not return to the code
                // check.
                finish();
            } else {
                showToast(RegisterActivity.this, json.optString("msg"));
            }
        }

        @Override
        public void onError(HttpException error, String msg) {
            checking = false;
            showToast(RegisterActivity.this, "验证失败：" + msg);
        }
    }
}
