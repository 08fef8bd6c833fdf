/*
 * Shows recommended channels fetched from the server and opens a channel's SectionMainActivity
 * when a row is tapped. The layout is built in code: a fixed-height title bar above a list that
 * fills the rest of the screen. onCreate sends a single POST for the first 20 entries. show parses
 * the JSON reply and hands the items to the adapter.
 */
package com.eltevio.dgc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.adapter.RecommendAdapter;
import com.eltevio.dgc.entity.RecommendInfo;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import selnotia.imgtop.R;

/**
 * 推荐的频道（我还没关注的），点一项打开频道
 */
public class RecommendActivity extends Activity {

    /**
     * Created without items; rows arrive through addItems in show.
     */
    RecommendAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        OCTitleLayout title = new OCTitleLayout(this, null);
        title.setTitleText("推荐");
        // LayoutParams sizes are in pixels, so the title is 120 pixels tall on every screen
        // density.
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        ListView list = new ListView(this);
        list.setId(R.id.list);
        adapter = new RecommendAdapter(this, null);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row's tag holds its RecommendInfo, whose fields become the extras sent to
                // SectionMainActivity, with from set to recommend_activity.
                RecommendInfo info = (RecommendInfo) view.getTag();
                Intent intent = new Intent(RecommendActivity.this, SectionMainActivity.class);
                intent.putExtra("from", "recommend_activity");
                intent.putExtra("kind_id", info.getKind_id());
                intent.putExtra("kind_name", info.getKind());
                intent.putExtra("kind_desc", info.getDesc());
                intent.putExtra("kind_img_id", info.getImg_id());
                startActivity(intent);
            }
        });
        // A height of 0 with weight 1 makes the list take all the space left under the title.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        RequestParams params = new RequestParams();
        // Asks for entries from offset 0 with a page length of 20; no later page is requested.
        params.addParams("uid", AppPrefs.getInstance().getUdid(), "begin", 0, "plen", 20);
        new ApacheHttpRequest().send(HttpRequest.HttpMethod.POST, ImageUrls.getUrl(this, R.string.pindao_recommend_url), params,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // A body that is not a JSON object shows a data-error toast instead of
                            // a list.
                            show(new JSONObject(responseInfo.result));
                        } catch (JSONException e) {
                            Toast.makeText(RecommendActivity.this, "服务器返回数据有误", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(RecommendActivity.this, "加载失败：" + msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    void show(JSONObject json) {
        // A false or missing ret shows the server's msg and leaves the list unchanged.
        if (!json.optBoolean("ret")) {
            Toast.makeText(this, json.optString("msg"), Toast.LENGTH_SHORT).show();
            return;
        }
        // The list array is turned back into text and parsed by Gson into RecommendInfo objects,
        // matching fields by name.
        List<RecommendInfo> list = new Gson().fromJson(json.optJSONArray("list").toString(),
                new TypeToken<List<RecommendInfo>>() { }.getType());
        adapter.addItems(list);
        adapter.notifyDataSetChanged();
    }
}
