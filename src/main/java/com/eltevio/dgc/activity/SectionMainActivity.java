/*
 * Shows one channel: header, follow button, pinned topics, sub-channels and a KindPostListFragment
 * of posts. The header is first filled from intent extras, then loadChannel asks the server by
 * kind_id and showInfo replaces it. showInfo also stores the reply in channel, and toggleFollow
 * needs that before it can save or delete the channel in the per-user database. After each follow
 * change, the full set of followed channels is posted on EventBus.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.adapter.SubPindaoAdapter;
import com.eltevio.dgc.adapter.PostTagAdapter;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.entity.event.PindaoListEvent;
import com.eltevio.dgc.fragment.KindPostListFragment;
import com.eltevio.dgc.util.DbProvider;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.db.DbManager;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import selnotia.imgtop.R;
import selnotia.lbbs.LbbsNewPostActivity;

/**
 * 一个频道：名称、介绍和图标，关注，置顶的话题，子频道，帖子的瀑布流，发图文或文字话题。
 * extras: kind_id，以及 data 或 from_section_fragment（PindaoInfo），或 kind_name、kind_desc、kind_img_id
 */
public class SectionMainActivity extends FragmentActivity {

    String kindId;
    String kindName;
    /**
     * Stays null until showInfo gets a reply with a true ret. toggleFollow refuses to act while it
     * is null.
     */
    PindaoInfo channel;// 服务器给的频道，关注时存入用户的数据库
    DbManager userDb;
    /**
     * Assigned in onCreate before any click listener can fire. Both the picture-post button and
     * the fragment container depend on it.
     */
    KindPostListFragment postsFragment;
    OCTitleLayout titleLayout;
    TextView nameText;
    TextView descText;
    ImageView logoImage;
    Button followButton;
    ListView tagList;
    GridView subGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.section_main);
        kindId = getIntent().getStringExtra("kind_id");
        userDb = DbProvider.getUserDb(this, AppPrefs.getInstance().getUdid());
        titleLayout = (OCTitleLayout) findViewById(R.id.section_main_title);
        nameText = (TextView) findViewById(R.id.section_main_name);
        descText = (TextView) findViewById(R.id.section_main_desc);
        logoImage = (ImageView) findViewById(R.id.section_main_logo);
        followButton = (Button) findViewById(R.id.section_main_follow);
        tagList = (ListView) findViewById(R.id.section_main_tags);
        subGrid = (GridView) findViewById(R.id.section_main_subs);

        // The "data" extra wins over "from_section_fragment". Plain name, description and image
        // extras are used only when neither is present.
        PindaoInfo info = (PindaoInfo) getIntent().getSerializableExtra("data");
        if (info == null) {
            info = (PindaoInfo) getIntent().getSerializableExtra("from_section_fragment");
        }
        if (info != null) {
            // A channel without a title falls back to its kind as the shown name.
            showChannel(info.getTitle() != null ? info.getTitle() : info.getKind(), info.getDesc(), info.getImg_id());
        } else {
            showChannel(getIntent().getStringExtra("kind_name"), getIntent().getStringExtra("kind_desc"),
                    getIntent().getStringExtra("kind_img_id"));
        }
        showFollowed();
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });
        findViewById(R.id.section_main_pic_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postsFragment.openPicPost();
            }
        });
        findViewById(R.id.section_main_text_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // kindName is whatever showChannel last received, so before the server reply it
                // comes from the extras.
                Intent intent = new Intent(SectionMainActivity.this, LbbsNewPostActivity.class);
                intent.putExtra("kind_id", kindId);
                intent.putExtra("kind", kindName);
                startActivity(intent);
            }
        });

        // On a restore, the fragment manager has already re-added the fragment. Looking it up
        // instead of adding another avoids two post lists in the same container.
        if (savedInstanceState == null) {
            postsFragment = KindPostListFragment.newInstance(kindId);
            getSupportFragmentManager().beginTransaction().add(R.id.section_main_posts, postsFragment).commit();
        } else {
            postsFragment = (KindPostListFragment) getSupportFragmentManager().findFragmentById(R.id.section_main_posts);
        }
        loadChannel();
    }

    void showChannel(String name, String desc, String imgId) {
        // Kept for the text-post intent. It may be null, while the views below get "" instead.
        kindName = name;
        titleLayout.setTitleText(name == null ? "" : name);
        nameText.setText(name == null ? "" : name);
        descText.setText(desc == null ? "" : desc);
        // A null id, "0" or the literal text "null" all mean no image, and the bundled channel
        // logo is shown instead.
        if (imgId != null && !imgId.equals("0") && !imgId.equals("null")) {
            new ImageLoader(this).display(logoImage, ImageUrls.getUrl(this, R.string.comm_cut_img_url, imgId));
        } else {
            logoImage.setImageResource(R.drawable.section_channel_logo);
        }
    }

    /** 频道的资料、子频道和置顶的话题 */
    void loadChannel() {
        RequestParams params = new RequestParams();
        params.addParams("kind_id", kindId);
        // Only a JSON parse error is caught here. A reply whose ret is false is reported by
        // showInfo.
        new ApacheHttpRequest().send(HttpRequest.HttpMethod.POST, ImageUrls.getUrl(this, R.string.pindao_info_url), params,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            showInfo(new JSONObject(responseInfo.result));
                        } catch (JSONException e) {
                            Toast.makeText(SectionMainActivity.this, "频道信息有误", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(SectionMainActivity.this, "频道信息加载失败：" + msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    void showInfo(JSONObject json) {
        if (!json.optBoolean("ret")) {
            Toast.makeText(this, json.optString("msg"), Toast.LENGTH_SHORT).show();
            return;
        }
        Gson gson = new Gson();
        // The whole reply object is mapped onto PindaoInfo, so the channel fields sit at the top
        // level of the reply next to ret and msg.
        channel = gson.fromJson(json.toString(), PindaoInfo.class);
        // Example: kind "travel" becomes title "travel" and kind "huashuo_pd". A kind already
        // equal to "huashuo_pd" keeps its own title.
        if (!"huashuo_pd".equals(channel.getKind())) {// 以 kind 作标题，kind 改为 huashuo_pd
            channel.setTitle(channel.getKind());
            channel.setKind("huashuo_pd");
        }
        showChannel(channel.getTitle(), channel.getDesc(), channel.getImg_id());
        // The "[]" default gives an empty list when top_list is absent. The same holds for
        // sub_list below.
        List<PostsSimpleInfo> top = gson.fromJson(json.optString("top_list", "[]"),
                new TypeToken<List<PostsSimpleInfo>>() { }.getType());
        tagList.setAdapter(new PostTagAdapter(this, top));
        List<PindaoInfo> subs = gson.fromJson(json.optString("sub_list", "[]"),
                new TypeToken<List<PindaoInfo>>() { }.getType());
        subGrid.setAdapter(new SubPindaoAdapter(this, subs));
        // The sub-channel grid takes no space when the channel has no sub-channels.
        subGrid.setVisibility(subs.isEmpty() ? View.GONE : View.VISIBLE);
    }

    boolean isFollowed() {
        try {
            // Followed means the user database has a PindaoInfo row whose id is kindId. A database
            // error counts as not followed.
            return userDb.findById(PindaoInfo.class, kindId) != null;
        } catch (DbException e) {
            return false;
        }
    }

    void showFollowed() {
        followButton.setText(isFollowed() ? "已关注" : "关注");
    }

    /** 关注或取消：改用户数据库里的频道，我的频道随之更新并上传 */
    void toggleFollow() {
        if (channel == null) {
            Toast.makeText(this, "频道信息还没有加载", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (isFollowed()) {
                userDb.delete(channel);
            } else {
                userDb.save(channel);
            }
            // The event carries every followed channel read back from userDb after the change, not
            // just this one.
            EventBus.getDefault().post(new PindaoListEvent("pin_dao_upload", userDb.findAll(PindaoInfo.class)));
        } catch (DbException e) {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
        // Runs even after a failed save, so the button shows what the database actually holds.
        showFollowed();
    }
}
