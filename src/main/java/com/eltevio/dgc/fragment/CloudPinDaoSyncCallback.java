/*
 * Handles the cloud channel-sync reply for a SectionFragment. It parses the reply with Gson and
 * stores the returned version under "ver" in the owner's prefs. It then parses the embedded list
 * payload, drops entries whose kind is "comm_fuc", and rewrites every other kind to "huashuo_pd",
 * keeping the old kind as the title. The result goes to the owner's adapter and replaces the
 * channels in its database. owner.fetchFollowList() runs only after both the database delete and
 * save succeed.
 */
package com.eltevio.dgc.fragment;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.CloudPinDaoInfo;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.api.CloudPinDaoApi;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

import java.util.Objects;

class CloudPinDaoSyncCallback extends CacheAwareCallback<String> {
    final SectionFragment owner;

    CloudPinDaoSyncCallback(SectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        super.onSuccess(response);

        Gson gson = new Gson();

        DebugLog.debug("云同步频道:"+response.result);

        CloudPinDaoApi result = null;
        try {
            // requireNonNull turns a null from Gson (as for an empty body) into an exception, so
            // the same catch shows the parse-failure toast and returns; past this block result is
            // never null.
            result = Objects.requireNonNull(gson.fromJson(response.result, CloudPinDaoApi.class));

        } catch (Exception e) {

            owner.showToast("云同步数据有误,无法解析");
            return;

        }

        // When ret is false nothing is stored, neither the version nor the channel list.
        if (result.isRet()) {

            SharedPreferences.Editor data = owner.prefs.edit();
            DebugLog.debug("云同步频道网络 ver:" + result.getVer());
            // The version is committed before the list is parsed, so it is kept even when the list
            // payload is absent or fails to parse.
            data.putInt("ver", result.getVer());
            data.commit();

            if (result.getList() != null && !result.getList().equals("")) {
                CloudPinDaoInfo cloudInfo = null;

                try {
                    cloudInfo = gson.fromJson(result.getList(), CloudPinDaoInfo.class);

                } catch (Exception e) {
                    DebugLog.error(e.getMessage(), e);
                    // An unparsable list is only logged, and the adapter and database keep their
                    // current channels.
                    cloudInfo = null;
                }
                if (cloudInfo != null) {

                    // 移除 comm_fuc 类型的频道
                    for (int i = 0; cloudInfo.getList() != null && i < cloudInfo.getList().size(); i++) {
                        String kind = cloudInfo.getList().get(i).getKind();
                        if (kind != null) {
                            if (kind.equals("comm_fuc")) {
                                // Stepping i back after a removal keeps the element that shifted
                                // into index i from being skipped; e.g. removing index 2 of
                                // [a,b,c,d] moves d to index 2, and i-- followed by i++ checks
                                // index 2 again.
                                cloudInfo.getList().remove(i);
                                i--;
                            }
                        }
                    }
                    // 其余频道统一改为 huashuo_pd，原 kind 作为标题
                    for (int i = 0; cloudInfo.getList() != null && i < cloudInfo.getList().size(); i++) {


                        // Entries with a null kind are left as they are, and entries already of
                        // kind "huashuo_pd" keep their existing title.
                        if (cloudInfo.getList().get(i).getKind() != null && !cloudInfo.getList().get(i).getKind().equals("huashuo_pd")) {
                            cloudInfo.getList().get(i).setTitle(cloudInfo.getList().get(i).getKind());
                            cloudInfo.getList().get(i).setKind("huashuo_pd");

                        }


                    }
                    owner.adapter.setPindaoList(cloudInfo.getList());
                    try {
                        // Deleting every PindaoInfo row first makes the saved list replace the
                        // stored channels rather than add to them; on a DbException the trace is
                        // printed and fetchFollowList is skipped.
                        owner.database.deleteAll(PindaoInfo.class);
                        owner.database.saveAll(cloudInfo.getList());
                        owner.fetchFollowList();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }


            }


        }


    }

    @Override
    public void onFailure(HttpException error, String msg) {

        DebugLog.debug("---"+ msg);

    }
}
