/*
 * Drives phone number registration, in order: submit validates the number, checkRegistered asks
 * the server about it, and sendSmsCode requests a verification code. The callbacks and dialogs of
 * this package call back into sendSmsCode, context and view. The view's clickable state works as a
 * lock against repeated taps. The view supplies the number and also shows the resend countdown
 * text.
 */
package com.eltevio.dgc.actions;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.view.contract.FormFieldView;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.http.HttpRequestManager;
import com.eltevio.dgc.util.text.ValidateUtil;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.client.HttpRequest;

import selnotia.imgtop.R;

public class PhoneRegister {
    Context context;
    FormFieldView view;
    /**
     * Kept here so a later successful send can cancel the running countdown before starting a new
     * one.
     */
    CountDownTimer countDownTimer;

    public PhoneRegister(Context context, FormFieldView view) {
        this.context = context;
        this.view = view;
    }

    public void submit() {
        // While a request or countdown is running the view is not clickable, so further taps are
        // ignored.
        if (view.isClickable()) {
            if (!ValidateUtil.isPhoneNumber(view.getText())) {
                Toast.makeText(context, "手机号码有误，请重新输入", Toast.LENGTH_SHORT).show();
                return;
            }
            // Disabled before the request; RegisteredCheckCallback.onFinish enables it again.
            view.setClickable(false);
            checkRegistered();
        }
    }

    /**
     * 检测手机号码是否已经注册
     */
    private void checkRegistered(){
        String url = ImageUrls.getUrl(context,R.string.is_registed_url);
        ApacheHttpRequest request = new ApacheHttpRequest();
        RequestParams params = new RequestParams();
        params.addParams("phone", view.getText(), "app_kind", context.getString(R.string.ibg_kind));
        request.send(HttpRequest.HttpMethod.POST, url, params, new RegisteredCheckCallback(this));
    }

    /**
     * 发送验证码短信
     */
    final void sendSmsCode() {
        // Disabled again because the check callback re-enabled it. It stays disabled until
        // SmsSendCallback reports a failure or ResendCountdown finishes.
        view.setClickable(false);
        String url = ImageUrls.getUrl(context,R.string.sms_send_code_url);
        HttpRequestManager manager = new HttpRequestManager(new SmsSendCallback(this));
        manager.postRequest(url, false, "phone", view.getText(),"ibg_kind", context.getString(R.string.ibg_kind),
                "type", "code");
    }
}
