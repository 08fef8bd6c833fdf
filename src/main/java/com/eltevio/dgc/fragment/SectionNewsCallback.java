/*
 * Turns a section-news reply into a map from kind_id to PindaoInfo and passes it to the owner's
 * adapter through setPindaoInfoMap. An unparsable or empty body is treated as ret false, which
 * leaves the adapter unchanged.
 */
package com.eltevio.dgc.fragment;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.api.SectionNewsApi;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

import java.util.HashMap;
import java.util.Objects;

class SectionNewsCallback extends CacheAwareCallback<String> {
    final SectionFragment owner;

    SectionNewsCallback(SectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        super.onSuccess(response);

        DebugLog.debug("-news--" + response.result);

        Gson gson = new Gson();

        SectionNewsApi result = null;
        try {
            // requireNonNull makes a null from Gson, as for an empty body, fall into the same
            // fallback as a parse error.
            result = Objects.requireNonNull(gson.fromJson(response.result, SectionNewsApi.class));

        } catch (Exception e) {
            result = new SectionNewsApi();
            result.setRet(false);
        }

        if (result.isRet()) {

            final HashMap<String, PindaoInfo> map = new HashMap<String, PindaoInfo>();

            // A repeated kind_id keeps the last entry because HashMap.put overwrites; a null list
            // yields an empty map, which is still handed to the adapter.
            for (int i = 0; result.getList() != null && i < result.getList().size(); i++) {
                map.put(result.getList().get(i).getKind_id(), result.getList().get(i));
            }
            this.owner.adapter.setPindaoInfoMap(map);
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        DebugLog.debug(msg + "获取频道通知失败");
    }
}
