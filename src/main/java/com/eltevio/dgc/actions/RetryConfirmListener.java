/*
 * Click handler for the confirmation dialog shown outside RegisterActivity. It dismisses the
 * dialog, then calls sendSmsCode on the callback's PhoneRegister.
 */
package com.eltevio.dgc.actions;

import android.view.View;

import com.eltevio.dgc.widget.custom.ConfirmDialog;

class RetryConfirmListener implements View.OnClickListener {
    final ConfirmDialog dialog;
    final RegisteredCheckCallback callback;

    RetryConfirmListener(RegisteredCheckCallback c, ConfirmDialog d) {
        callback = c;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.getDialog().dismiss();
        callback.owner.sendSmsCode();
    }
}
