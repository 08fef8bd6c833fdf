/*
 * Handles the reply to saving the follow list: when "ret" is true it clears the "temp" pref,
 * stores the server's "ver", and asks the owner SectionFragment to fetch the follow list again.
 */
package com.eltevio.dgc.fragment;

import android.content.SharedPreferences;

import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

class FollowListSaveCallback extends CacheAwareCallback<String> {
    final SectionFragment owner;

    FollowListSaveCallback(SectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        super.onSuccess(response);

        DebugLog.debug("-save follow list:--" + response.result);
        try {
            JSONObject jsonObj = new JSONObject(response.result);
            // getBoolean and getInt throw JSONException when a key is missing or has the wrong
            // type; that case, like an unparsable body, is only printed, and nothing is saved or
            // refetched.
            if (jsonObj.getBoolean("ret")) {
                DebugLog.debug("-save follow list:--" + this.owner.prefs);

                // When prefs is null only the pref update is skipped; the refetch below still
                // runs.
                if (this.owner.prefs != null) {
                    SharedPreferences.Editor edit = this.owner.prefs.edit();
                    edit.putString("temp", null);
                    edit.putInt("ver", jsonObj.getInt("ver"));
                    edit.commit();
                }

                this.owner.fetchFollowList();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        DebugLog.debug("保存频道失败："+msg);
    }
}
