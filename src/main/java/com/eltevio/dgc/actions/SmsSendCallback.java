/*
 * Handles the reply to PhoneRegister.sendSmsCode. On success it starts a 60-second
 * ResendCountdown, stored on the owner, that keeps the view disabled. Every failure path shows a
 * toast and makes the view clickable again at once.
 */
package com.eltevio.dgc.actions;

import com.google.gson.Gson;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.http.HttpCallback;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

import java.util.Objects;

class SmsSendCallback extends HttpCallback {
    final PhoneRegister owner;
    SmsSendCallback(PhoneRegister r){
        owner = r;
    }

    @Override
    public void onResponse(ResponseInfo response) {
        DebugLog.debug("sms +" + response.result);
        Gson gson = new Gson();
        ResultApi smsSendApi;
        try{
            // requireNonNull turns a null parse into an exception, so malformed JSON and an empty
            // result share one handler.
            smsSendApi =Objects.requireNonNull(gson.fromJson((String) response.result,ResultApi.class));
        }catch (Exception e){
            BaseFragmentActivity.showToast(owner.context,"数据解析异常，无法发送验证码");
            owner.view.setClickable(true);
            return;
        }

        if(smsSendApi.isRet()){
            // Cancels any earlier countdown so two timers never write to the view at once.
            if(owner.countDownTimer !=null){
                owner.countDownTimer.cancel();
                owner.countDownTimer = null;
            }
            // 60000 ms in 1000 ms ticks; the view stays disabled until ResendCountdown.onFinish.
            owner.countDownTimer = new ResendCountdown(this, 60 * 1000, 1000);
            owner.countDownTimer.start();
        }else {
            BaseFragmentActivity.showToast(owner.context,"" + smsSendApi.getMsg());
            owner.view.setClickable(true);
        }
    }

    @Override
    public void onError(HttpException error, String s) {
        BaseFragmentActivity.showToast(owner.context,"" + s);
        owner.view.setClickable(true);
    }

}
