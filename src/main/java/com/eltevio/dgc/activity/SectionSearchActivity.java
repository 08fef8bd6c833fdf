/*
 * Searches channels by name on the server, lists the matches and opens a channel's
 * SectionMainActivity when a row is tapped. The screen is built in code. The channels the user
 * follows arrive in the pin_dao_list extra and go to ChannelAdapter together with the user's local
 * database. Each search tap sends one POST for the first 20 matches. Gson parses the reply, each
 * item whose kind is not huashuo_pd gets its kind as title and huashuo_pd as kind, and the
 * adapter's items are replaced.
 */
package com.eltevio.dgc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.adapter.ChannelAdapter;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.api.PinDaoListApi;
import com.eltevio.dgc.util.DbProvider;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.google.gson.Gson;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.http.client.HttpRequest;

import java.util.List;

import selnotia.imgtop.R;

/**
 * 按名称搜索频道，可关注，点一项打开频道。extra pin_dao_list：我关注的频道
 */
public class SectionSearchActivity extends Activity {

    EditText keyEdit;
    ChannelAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        OCTitleLayout title = new OCTitleLayout(this, null);
        title.setTitleText("搜索频道");
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        LinearLayout bar = new LinearLayout(this);
        keyEdit = new EditText(this);
        keyEdit.setId(R.id.search_key);
        keyEdit.setHint("频道名称");
        bar.addView(keyEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button search = new Button(this);
        search.setId(R.id.search_btn);
        search.setText("搜索");
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is trimmed before search checks it.
                search(keyEdit.getText().toString().trim());
            }
        });
        bar.addView(search);
        root.addView(bar);
        ListView list = new ListView(this);
        list.setId(R.id.list);
        // Unchecked cast of the serialized extra; getSerializableExtra gives null when the extra
        // is absent.
        List<PindaoInfo> followed = (List<PindaoInfo>) getIntent().getSerializableExtra("pin_dao_list");
        // The adapter receives the user's database and the followed list along with the search
        // rows.
        adapter = new ChannelAdapter(this, 1, DbProvider.getUserDb(this, AppPrefs.getInstance().getUdid()), followed);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The channel is taken from the adapter by position, and the whole PindaoInfo is
                // passed as data along with its id as kind_id.
                PindaoInfo info = (PindaoInfo) parent.getAdapter().getItem(position);
                Intent intent = new Intent(SectionSearchActivity.this, SectionMainActivity.class);
                intent.putExtra("from", "_section_fragment");
                intent.putExtra("kind_id", info.getId());
                intent.putExtra("data", info);
                startActivity(intent);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    void search(String key) {
        // An empty key shows a toast, and no request is sent.
        if (key.length() == 0) {
            Toast.makeText(this, "请输入频道名称", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        // Sends the app kind, the user's udid, the key, and paging from offset 0 with length 20.
        params.addParams("app_kind", getString(R.string.ibg_kind), "uid", AppPrefs.getInstance().getUdid(), "key", key,
                "begin", 0, "plen", 20);
        new ApacheHttpRequest().send(HttpRequest.HttpMethod.POST, ImageUrls.getUrl(this, R.string.bbs_kinds_search_url), params,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The raw body is parsed straight into PinDaoListApi by Gson.
                        PinDaoListApi api = new Gson().fromJson(responseInfo.result, PinDaoListApi.class);
                        // The null check on the list is repeated each pass; for example, an item
                        // with kind Cats becomes title Cats and kind huashuo_pd, while an item
                        // already marked huashuo_pd keeps its title.
                        for (int i = 0; api.getList() != null && i < api.getList().size(); i++) {// 以 kind 作标题，kind 改为 huashuo_pd
                            PindaoInfo info = api.getList().get(i);
                            if (!"huashuo_pd".equals(info.getKind())) {
                                info.setTitle(info.getKind());
                                info.setKind("huashuo_pd");
                            }
                        }
                        // Rows are replaced before ret is checked; when ret is false, the server's
                        // msg is also shown.
                        adapter.setItems(api.getList());
                        if (!api.isRet()) {
                            // Concatenating with an empty string turns a null msg into text
                            // instead of passing null.
                            Toast.makeText(SectionSearchActivity.this, "" + api.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(SectionSearchActivity.this, "搜索失败：" + msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
