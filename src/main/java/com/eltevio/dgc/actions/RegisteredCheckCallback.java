/*
 * Handles the "is this phone registered" check started by PhoneRegister.checkRegistered. The
 * server's ret flag is read one way on RegisterActivity and the opposite way on any other screen.
 * In the case that continues, a confirmation dialog shows the formatted number, and confirming it
 * calls sendSmsCode. onFinish re-enables the owner's view once the library reports that the
 * request ended.
 */
package com.eltevio.dgc.actions;

import android.text.Html;

import com.google.gson.Gson;
import com.eltevio.dgc.activity.RegisterActivity;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.text.ValidateUtil;
import com.eltevio.dgc.widget.custom.ConfirmDialog;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.util.DebugLog;

import selnotia.imgtop.R;

class RegisteredCheckCallback extends RequestCallback<String> {
    final PhoneRegister owner;

    RegisteredCheckCallback(PhoneRegister o) {
        owner = o;
    }
    @Override
    public void onFailure(HttpException error, String s) {
        BaseFragmentActivity.showToast(owner.context, "手机号码验证失败,原因：" + s);
    }

    @Override
    public void onFinish() {
        owner.view.setClickable(true);
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        DebugLog.debug("手机号码");
        Gson gson = new Gson();
        // A null result is reported as a failure toast through onFailure.
        ResultApi resultApi = gson.fromJson(response.result, ResultApi.class);
        if (resultApi == null) {
            onFailure(null, "数据解析异常");
            return;
        }

          // On RegisterActivity, ret true stops with an "already registered" toast. On other
          // screens, ret true is the case that goes on to send a code.
          if(owner.context instanceof RegisterActivity){
              if (resultApi.isRet()) {
                  //输入的手机号码已经被注册了
                  BaseFragmentActivity.showToast(owner.context, "手机号码已被注册！");
              } else {
                  //未被注册，需要继续进行注册
                  ConfirmDialog registeredDialog = new ConfirmDialog(owner.context);
                  // The string resource is joined with the formatted number and rendered as HTML
                  // in the dialog message.
                  String content = owner.context.getString(R.string.sms_make_sure_mobile_detail)
                          + ValidateUtil.formatPhone(owner.view.getText());
                  registeredDialog.getMessageView().setText(Html.fromHtml(content));
                  registeredDialog.show(new ConfirmSendListener(this, registeredDialog));
              }
          }else {
              if (resultApi.isRet()) {
                  ConfirmDialog registeredDialog = new ConfirmDialog(owner.context);
                  String content = owner.context.getString(R.string.sms_make_sure_mobile_detail)+
                          ValidateUtil.formatPhone(owner.view.getText());
                  registeredDialog.getMessageView().setText(Html.fromHtml(content));
                  registeredDialog.show(new RetryConfirmListener(this, registeredDialog));
              } else {
                  // The server's message is shown; the "" prefix prints "null" instead of throwing
                  // when msg is null.
                  BaseFragmentActivity.showToast(owner.context, "" + resultApi.getMsg());
              }
          }
    }

}
