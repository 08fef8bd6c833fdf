/*
 * Paged list of trends entries for the current user. onCreate builds the layout in code and loads
 * from offset 0. Refresh reloads from 0, and load-more asks for entries from an offset equal to
 * the number held in trends. show turns each response into a page, clears trends for a first page,
 * and turns load-more on or off depending on whether the page was full.
 */
package com.eltevio.dgc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.adapter.TrendsAdapter;
import com.eltevio.dgc.entity.TrendsInfo;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.http.client.HttpRequest;
import com.ixmerel.tools.widget.listview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import selnotia.imgtop.R;

/**
 * @我：别人对我的话题的回复和赞，最新的在前，点一项打开话题。extra flag=inbox_page
 */
public class InboxMeActivity extends Activity implements XListView.XListViewListener {

    /**
     * Number of entries requested per page; a page of exactly this size turns load-more on.
     */
    private final int pageSize = 20;
    XListView listView;
    TrendsAdapter adapter;
    List<TrendsInfo> trends = new ArrayList<TrendsInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        OCTitleLayout title = new OCTitleLayout(this, null);
        title.setTitleText("@我");
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        listView = new XListView(this);
        listView.setId(R.id.list);
        // Load-more stays off until a full first page arrives.
        listView.setPullLoadEnable(false);
        adapter = new TrendsAdapter(this, trends);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        load(0);
    }

    /**
     * begin is the offset of the first entry wanted; 0 means a fresh load that replaces the list.
     */
    void load(final int begin) {
        RequestParams params = new RequestParams();
        params.addParams("uid", AppPrefs.getInstance().getUdid(), "begin", begin, "plen", pageSize);
        new ApacheHttpRequest().send(HttpRequest.HttpMethod.POST, ImageUrls.getUrl(this, R.string.user_trends_url), params,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            show(begin, new JSONObject(responseInfo.result));
                        } catch (JSONException e) {
                            listView.setDataError("服务器返回数据有误,无法解析");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        listView.stopRefresh();
                        listView.setDataError("加载失败：" + msg);
                    }
                });
    }

    /**
     * The refresh indicator is stopped first on every parsed response.
     */
    void show(int begin, JSONObject json) {
        listView.stopRefresh();
        if (!json.optBoolean("ret")) {
            // "not_have" with begin above 0 means the list has run out and shows as no more data;
            // on the first page the same answer is shown as an error with the server's message.
            if (json.optBoolean("not_have") && begin > 0) {
                listView.showNoMore();
            } else {
                listView.setDataError(json.optString("msg"));
            }
            return;
        }
        List<TrendsInfo> page = new Gson().fromJson(json.optJSONArray("list").toString(),
                new TypeToken<List<TrendsInfo>>() { }.getType());
        // A first-page result clears the old entries before the new page is added; later pages are
        // appended.
        if (begin == 0) {
            trends.clear();
            listView.refreshSuccess();
        } else {
            listView.stopLoadMore();
        }
        adapter.addTrends(page);
        adapter.notifyDataSetChanged();
        // For example, a page of 20 entries turns load-more on, and a page of 7 turns it off.
        listView.setPullLoadEnable(page.size() == pageSize);
    }

    @Override
    public void onRefresh() {
        load(0);
    }

    @Override
    public void onLoadMore() {
        // With 40 entries held, the next request asks from begin 40.
        load(trends.size());
    }
}
