/*
 * Applies the reply to MeFragment's user-info request. When ret is true it stores the requested
 * uid, name and phone in AppPrefs. If the image id equals the stored one, only the host's text is
 * refreshed, and only while it is attached. Otherwise the new id is saved and a LoginStatusEvent
 * is posted so subscribers reload, avatar included. Unparseable or empty bodies count as failure
 * and change nothing.
 */
package com.eltevio.dgc.fragment;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.api.LoginAutoApi;
import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.Objects;

class UserInfoCallback extends CacheAwareCallback<String> {

    final MeFragment host;
    final String uid;

    UserInfoCallback(MeFragment host, String uid) {
        this.host = host;
        this.uid = uid;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        super.onSuccess(response);
        LoginAutoApi api;
        Gson gson = new Gson();
        DebugLog.debug("-get user info--" + response.result);
        try {
            // requireNonNull sends an empty body, which Gson parses to null, down the same failure
            // path as malformed JSON.
            api = Objects.requireNonNull(gson.fromJson(response.result, LoginAutoApi.class));
        } catch (Exception e) {
            api = new LoginAutoApi();
            api.setRet(false);
        }
        if (api.isRet()) {
            AppPrefs.getInstance().setUdid(uid);
            AppPrefs.getInstance().setUserName(api.getName());
            AppPrefs.getInstance().setPhoneNum(api.getPhone());
            if (api.getImg_id().equals(AppPrefs.getInstance().getUserImgId()) ) {
                /*only refresh nick*/
                if (host.isAdded())
                    host.refreshUi(false);
            } else {
                AppPrefs.getInstance().setUserImgId(api.getImg_id());
                EventBus.getDefault().post(new LoginStatusEvent());
            }
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        DebugLog.debug("get user info failure:" + msg);
    }
}
