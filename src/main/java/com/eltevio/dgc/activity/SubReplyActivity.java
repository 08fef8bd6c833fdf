/*
 * Lists all replies under one comment floor and lets the user add one. The layout is built in
 * code: a title, the floor's own text, a list backed by reply.subReplies, and an input bar. send
 * posts the text through HttpAsyncClient, the answer is passed to the UI thread by handler, and
 * onSent adds the new ReplyItem to the adapter. A DataSetObserver on the adapter turns every data
 * change into RESULT_OK and hands the sub-reply list to LbbsPostViewActivity.
 */
package com.eltevio.dgc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.widget.custom.OCTitleLayout;

import java.util.ArrayList;

import org.json.JSONObject;

import selnotia.basic.UserLoginActivity;
import selnotia.db.LocalDb;
import selnotia.http.HttpAsyncClient;
import selnotia.http.HttpCallback;
import selnotia.imgtop.R;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.lbbs.PostItem;
import selnotia.lbbs.ReplyItem;
import selnotia.lbbs.SubReplyListAdapter;

/**
 * 一层评论的全部回复，可回复它、删除自己的回复。有改动时结果为 RESULT_OK。
 * extras: lbbs_posted_reply (PostItem), position
 */
public class SubReplyActivity extends Activity {

    PostItem reply;
    SubReplyListAdapter adapter;
    EditText input;
    /**
     * Created with the activity on the main thread, so posted runnables run on that thread's
     * looper. This is where the views may be touched.
     */
    final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reply = (PostItem) getIntent().getSerializableExtra("lbbs_posted_reply");
        // An empty list replaces null so the adapter and setCurrentSubReplies always receive a
        // list to work with.
        if (reply.subReplies == null) {
            reply.subReplies = new ArrayList<ReplyItem>();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        OCTitleLayout title = new OCTitleLayout(this, null);
        title.setTitleText(reply.layer + "楼的回复");
        // The title height is a fixed 120 pixels, not density-scaled.
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));

        TextView floor = new TextView(this);
        floor.setPadding(24, 16, 24, 16);
        floor.setText(reply.name + "：" + reply.content);
        root.addView(floor);

        ListView list = new ListView(this);
        list.setId(R.id.list);
        adapter = new SubReplyListAdapter(this, reply.subReplies);
        list.setAdapter(adapter);
        // Zero height with weight 1 lets the list take whatever space the floor text and input bar
        // leave.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        input = new EditText(this);
        input.setHint("回复 " + reply.name);
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("回复");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        bar.addView(send);
        root.addView(bar);
        setContentView(root);
        // Registered after the adapter is set. Any notifyDataSetChanged from now on, including the
        // one in onSent, marks the result OK and shares the current list.
        adapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                setResult(RESULT_OK);
                LbbsPostViewActivity.setCurrentSubReplies(reply.subReplies);
            }
        });
    }

    void send() {
        String userName = AppPrefs.getInstance().getUserName();
        // Without a user name, the login screen opens and nothing is sent. The typed text stays in
        // the input.
        if (userName == null || userName.length() == 0) {
            startActivity(new Intent(this, UserLoginActivity.class));
            return;
        }
        String text = input.getText().toString();
        // Whitespace-only input is rejected, but the text is sent untrimmed.
        if (text.trim().length() == 0) {
            Toast.makeText(this, "请输入回复内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // onResult may be called off the UI thread, so the answer is re-posted through handler
        // before touching views.
        new HttpAsyncClient(new LocalDb(this)).postJsonById(R.string.bbs_sub_reply_add_url, new HttpCallback() {
            @Override
            public void onResult(final JSONObject json) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSent(json);
                    }
                });
            }
        }, "reply_id", reply.id, "uid", AppPrefs.getInstance().getUdid(), "user_name", userName, "content", text);
    }

    void onSent(JSONObject json) {
        // A null json means the request itself gave no answer. The reason is added only when the
        // server sent one.
        if (json == null || !json.optBoolean("ret")) {
            Toast.makeText(this, "回复失败！" + (json != null ? "原因：" + json.optString("msg") : ""), Toast.LENGTH_SHORT).show();
            return;
        }
        // The server echoes the stored reply under "sub". It is copied field by field, and isMine
        // is set so it counts as the user's own reply.
        JSONObject row = json.optJSONObject("sub");
        ReplyItem sub = new ReplyItem();
        sub.subId = row.optString("sub_id");
        sub.replyId = row.optString("reply_id");
        sub.userId = row.optString("uid");
        sub.userName = row.optString("user_name");
        sub.content = row.optString("content");
        sub.time = row.optLong("create_time");
        sub.isMine = true;
        adapter.addReply(sub);
        // This also fires the observer registered in onCreate, so the caller sees RESULT_OK.
        adapter.notifyDataSetChanged();
        input.setText("");
        Toast.makeText(this, "回复成功", Toast.LENGTH_SHORT).show();
    }
}
