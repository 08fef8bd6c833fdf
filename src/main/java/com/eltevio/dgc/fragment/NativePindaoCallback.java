/*
 * Handles the reply to SectionFragment's initial channel request. The JSON is parsed into a
 * NativePinDaoListApi, and each entry whose kind is set and differs from huashuo_pd is rewritten:
 * the old kind becomes its title and its kind becomes huashuo_pd. The list then replaces all
 * NativePindaoInfo rows in the host's database. A parse error, a missing list or an HTTP failure
 * leaves the stored rows untouched.
 */
package com.eltevio.dgc.fragment;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.NativePindaoInfo;
import com.eltevio.dgc.entity.api.NativePinDaoListApi;
import com.eltevio.dgc.util.http.CacheAwareCallback;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.util.DebugLog;

class NativePindaoCallback extends CacheAwareCallback<String> {
    final SectionFragment host;

    NativePindaoCallback(SectionFragment host) {
        this.host = host;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        super.onSuccess(response);
        NativePinDaoListApi api;
        Gson gson = new Gson();
        DebugLog.debug("-update native--" + response.result);
        try {
            api = gson.fromJson(response.result,
                    NativePinDaoListApi.class);
        } catch (Exception e) {
            return;
        }
        if (api == null || api.getList() == null) {// 没有列表时保留本地的频道
            return;
        }
        int i = 0;
        while (api.getList() != null && i < api.getList().size()) {
            // Example: an entry with kind news ends up with title news and kind huashuo_pd,
            // whatever its old title. Entries with a null kind keep their values.
            if (api.getList().get(i).getKind() != null && !api.getList().get(i).getKind().equals("huashuo_pd")) {
                api.getList().get(i).setTitle(api.getList().get(i).getKind());
                api.getList().get(i).setKind("huashuo_pd");
            }
            i++;
        }
        try {
            host.database.deleteAll(NativePindaoInfo.class);
            host.database.saveAll(api.getList());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        DebugLog.debug("-update native--" + msg);
    }
}
