/*
 * Handles the confirm button of the logout dialog. It clears the stored login fields and falls
 * back to the temporary udid, then broadcasts events so subscribers refresh login state and reload
 * the channel list, and finally closes the dialog.
 */
package com.eltevio.dgc.fragment;

import android.view.View;

import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.entity.event.PindaoListEvent;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.widget.custom.ConfirmDialog;

import de.greenrobot.event.EventBus;

class LogoutClickListener implements View.OnClickListener {

    final MeFragment host;
    final ConfirmDialog dialog;

    LogoutClickListener(MeFragment host, ConfirmDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AppPrefs.getInstance().setUserName(null);
        AppPrefs.getInstance().setPhoneNum(null);
        AppPrefs.getInstance().setSafeMd5(null);
        AppPrefs.getInstance().setSid(null);
        // The udid must change before the events go out, because SectionFragment reopens its
        // udid-keyed database and prefs on pin_dao_refresh.
        AppPrefs.getInstance().setUdid(AppPrefs.getInstance().getTudid());
        EventBus.getDefault().post(new LoginStatusEvent());
        EventBus.getDefault().post(new PindaoListEvent("pin_dao_refresh"));

        dialog.getDialog().dismiss();
    }
}
