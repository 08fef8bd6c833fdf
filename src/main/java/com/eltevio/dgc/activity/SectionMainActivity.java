package com.eltevio.dgc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.widget.custom.OCTitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import selnotia.db.LocalDb;
import selnotia.http.HttpAsyncClient;
import selnotia.http.HttpCallback;
import selnotia.imgtop.R;
import selnotia.lbbs.LbbsPostViewActivity;

/**
 * 一个频道：名称、介绍和最新的帖子，点帖子打开它。extras: from, kind_id, kind_name, kind_desc, kind_img_id
 */
public class SectionMainActivity extends Activity {

    final List<String> subjects = new ArrayList<String>();
    final List<String> postIds = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        OCTitleLayout title = new OCTitleLayout(this, null);
        title.setTitleText("" + getIntent().getStringExtra("kind_name"));
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        TextView desc = new TextView(this);
        desc.setPadding(24, 16, 24, 16);
        String text = getIntent().getStringExtra("kind_desc");
        desc.setText(text == null ? "" : text);
        root.addView(desc);
        ListView list = new ListView(this);
        list.setId(R.id.list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, subjects);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SectionMainActivity.this, LbbsPostViewActivity.class);
                intent.putExtra("post_id", postIds.get(position));
                startActivity(intent);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        new HttpAsyncClient(new LocalDb(this)).postJsonById(R.string.new_bbs_posts2, new HttpCallback() {
            @Override
            public void onResult(final JSONObject json) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(json);
                    }
                });
            }
        }, "id", getIntent().getStringExtra("kind_id"), "begin", 0, "plen", 20);
    }

    void show(JSONObject json) {
        JSONArray list = json != null && json.optBoolean("ret") ? json.optJSONArray("list") : null;
        for (int i = 0; list != null && i < list.length(); i++) {
            subjects.add(list.optJSONObject(i).optString("subject"));
            postIds.add(list.optJSONObject(i).optString("post_id"));
        }
        adapter.notifyDataSetChanged();
    }
}
