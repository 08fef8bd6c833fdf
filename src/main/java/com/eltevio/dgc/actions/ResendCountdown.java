/*
 * Counts down the wait before a new SMS code can be requested, showing the remaining seconds on
 * PhoneRegister's view. When it finishes, the view is made clickable again for a resend.
 */
package com.eltevio.dgc.actions;

import android.os.CountDownTimer;

class ResendCountdown extends CountDownTimer {
    final SmsSendCallback owner;
    ResendCountdown(SmsSendCallback cb, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        owner = cb;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates: 59500 ms shows "59秒".
        owner.owner.view.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        owner.owner.view.setClickable(true);
        owner.owner.view.setText("重新发送");
    }
}
