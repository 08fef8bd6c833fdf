/*
 * Lists the people who viewed a post. The post id arrives in the kind_id extra and is sent as
 * post_id in a single request started from onCreate. The reply is posted through handler to show,
 * which parses the list with Gson and hands it to the adapter, or shows a toast on failure.
 */
package com.eltevio.dgc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.eltevio.dgc.adapter.VisitorAdapter;
import com.eltevio.dgc.entity.VisitorInfo;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

import selnotia.db.LocalDb;
import selnotia.http.HttpAsyncClient;
import selnotia.http.HttpCallback;
import selnotia.imgtop.R;

/**
 * 看过帖子的人，最近的在前。extras: from=lbbs_post, kind_id=帖子 id
 */
public class VisitorInfoListActivity extends Activity {

    VisitorAdapter adapter;
    /**
     * Bound to the thread that creates the activity, so show runs there rather than on the HTTP
     * callback's thread.
     */
    final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        OCTitleLayout title = new OCTitleLayout(this, null);
        title.setTitleText("访客");
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        ListView list = new ListView(this);
        list.setId(R.id.list);
        adapter = new VisitorAdapter(this, 1);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // The kind_id extra holds the post id and is sent under the name post_id.
        new HttpAsyncClient(new LocalDb(this)).postJsonById(R.string.bbs_post_visitors_url, new HttpCallback() {
            @Override
            public void onResult(final JSONObject json) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(json);
                    }
                });
            }
        }, "post_id", getIntent().getStringExtra("kind_id"));
    }

    void show(JSONObject json) {
        // A null reply or a false ret shows a toast, with the server's msg when there is a reply,
        // and leaves the list empty.
        if (json == null || !json.optBoolean("ret")) {
            Toast.makeText(this, "获取失败" + (json != null ? "：" + json.optString("msg") : ""), Toast.LENGTH_SHORT).show();
            return;
        }
        // The list array is turned back into text and parsed into VisitorInfo objects, matching
        // fields by name.
        List<VisitorInfo> visitors = new Gson().fromJson(json.optJSONArray("list").toString(),
                new TypeToken<List<VisitorInfo>>() { }.getType());
        adapter.setVisitors(visitors);
    }
}
