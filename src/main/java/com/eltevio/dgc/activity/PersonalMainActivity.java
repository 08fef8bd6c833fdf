/*
 * Profile screen for the user named in the "user_id" extra, or for the current user when that
 * extra is absent. initViews settles userId, and initData relies on it to load the profile and,
 * for one's own page, the acts list. On one's own page the stored name and avatar are shown, and
 * tapping the avatar picks and uploads a new photo. The activity is registered with EventBus from
 * onCreate to onDestroy, so a LoginStatusEvent redraws one's own avatar.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.actions.PhotoUploader;
import com.eltevio.dgc.adapter.ActsAdapter;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.entity.ActsInfo;
import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.view.impl.AvatarUploader;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmerel.tools.activity.AddPhotosActivity;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.http.client.HttpRequest;

import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import selnotia.imgtop.R;
import selnotia.lbbs.LbbsPostViewActivity;

/**
 * 用户的个人主页：头像、称呼和 UID（自己的主页还有帐号）。extra user_id 为要看的用户，没有时为自己。
 * 在自己的主页上点头像可以换头像（头像上传后由 LoginStatusEvent 刷新），下面是我收藏的帖子（可删除，点开看帖子）。
 */
public class PersonalMainActivity extends BaseFragmentActivity {

    /**
     * From the extra, or the stored udid when the extra is absent.
     */
    String userId;
    ImageView avatarView;
    TextView nameText;
    TextView uidText;
    TextView phoneText;
    ListView actsListView;
    /**
     * Created in initViews; showAvatar depends on it.
     */
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; EventBus finds onEventMainThread by its name
        // and delivers the event on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initLayout() {
        // 16 dp in pixels; at density 2 pad is 32, and the avatar below is 160 by 160 pixels.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        OCTitleLayout title = new OCTitleLayout(this, null);
        title.setTitleText("个人主页");
        root.addView(title);

        LinearLayout info = new LinearLayout(this);
        info.setOrientation(LinearLayout.VERTICAL);
        info.setGravity(Gravity.CENTER_HORIZONTAL);
        info.setPadding(pad, pad, pad, pad);
        avatarView = new ImageView(this);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        info.addView(avatarView, new LinearLayout.LayoutParams(pad * 5, pad * 5));
        nameText = new TextView(this);
        nameText.setTextSize(18);
        nameText.setPadding(0, pad / 2, 0, 0);
        info.addView(nameText);
        uidText = new TextView(this);
        info.addView(uidText);
        phoneText = new TextView(this);
        info.addView(phoneText);
        root.addView(info);
        actsListView = new ListView(this);
        // Hidden until the acts load succeeds.
        actsListView.setVisibility(View.GONE);
        // Zero height with weight 1 lets the list fill the space below the info block.
        root.addView(actsListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    @Override
    protected void initViews() {
        imageLoader = new ImageLoader(this);
        // Must be set before isMe or any load runs, since they all read userId.
        userId = getIntent().getStringExtra("user_id");
        if (userId == null) {
            userId = AppPrefs.getInstance().getUdid();
        }
        uidText.setText("UID:" + userId);
        // For another user, the name and avatar come only from the profile response, and the
        // avatar cannot be tapped.
        if (isMe()) {
            nameText.setText(AppPrefs.getInstance().getUserName());
            showAvatar(AppPrefs.getInstance().getUserImgId());
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PersonalMainActivity.this, AddPhotosActivity.class);
                    intent.putExtra("add_head_img_action", 1);
                    // Request code 1 is matched in onActivityResult.
                    startActivityForResult(intent, 1);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a head-photo result from the picker starts the upload; data must then carry
        // chosen_head_photo_data.
        if (requestCode == 1 && resultCode == AddPhotosActivity.RESULT_HEAD_PHOTO) {
            new PhotoUploader(this, new AvatarUploader(this, avatarView))
                    .uploadImage(data.getStringExtra("chosen_head_photo_data"), "user", false);
        }
    }

    /** 头像换好或登录状态改变后，自己的主页显示新的头像 */
    public void onEventMainThread(LoginStatusEvent event) {
        // Ignored on another user's page.
        if (isMe()) {
            showAvatar(AppPrefs.getInstance().getUserImgId());
        }
    }

    @Override
    protected void initData() {
        loadUserInfo();
        // Only one's own page loads acts, so the list stays hidden for other users.
        if (isMe()) {
            loadActs();
        }
    }

    /** 看的是不是已登录的自己 */
    boolean isMe() {
        // Needs a stored user name as well as a matching udid, so without a stored name even one's
        // own page is treated as another user's.
        return userId != null && userId.equals(AppPrefs.getInstance().getUdid())
                && AppPrefs.getInstance().getUserName() != null;
    }

    void loadUserInfo() {
        RequestParams params = new RequestParams();
        params.addParams("phone_uid", userId, "all_info", "not");
        new ApacheHttpRequest().send(HttpRequest.HttpMethod.POST, ImageUrls.getUrl(this, R.string.get_user_info_url),
                params, new UserInfoLoaded());
    }

    /** 我收藏的帖子 */
    void loadActs() {
        RequestParams params = new RequestParams();
        params.addParams("uid", userId);
        new ApacheHttpRequest().send(HttpRequest.HttpMethod.POST, ImageUrls.getUrl(this, R.string.bbs_user_acts_url),
                params, new ActsLoaded());
    }

    void showAvatar(String imgId) {
        // null, empty and "0" all count as no avatar and show default_head; any other id loads the
        // cut image URL, such as ...?id=42.
        if (imgId != null && imgId.length() > 0 && !imgId.equals("0")) {
            imageLoader.display(avatarView, ImageUrls.getUrl(this, R.string.comm_cut_img_url, imgId));
        } else {
            avatarView.setImageResource(R.drawable.default_head);
        }
    }

    class UserInfoLoaded extends RequestCallback<String> {

        @Override
        public void onSuccess(ResponseInfo<String> response) {
            try {
                JSONObject json = new JSONObject(response.result);
                // When ret is false, the server's message appears in place of the name.
                if (!json.optBoolean("ret")) {
                    nameText.setText(json.optString("msg"));
                    return;
                }
                nameText.setText(json.optString("name"));
                showAvatar(json.optString("img_id"));
                // The account line appears only when the response has a phone field; otherwise it
                // is cleared.
                phoneText.setText(json.has("phone") ? "帐号:" + json.getString("phone") : "");
            } catch (Exception e) {
                // Any parse failure replaces the name with an error text and leaves the avatar and
                // phone as they were.
                nameText.setText("数据解析异常");
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            showToast(PersonalMainActivity.this, "加载失败：" + msg);
        }
    }

    /**
     * Response handler for the acts list: on success it adds the header, adapter and click
     * listener, then shows the list.
     */
    class ActsLoaded extends RequestCallback<String> {

        @Override
        public void onSuccess(ResponseInfo<String> response) {
            try {
                JSONObject json = new JSONObject(response.result);
                final List<ActsInfo> acts = new Gson().fromJson(json.getJSONArray("list").toString(),
                        new TypeToken<List<ActsInfo>>() { }.getType());
                TextView header = new TextView(PersonalMainActivity.this);
                header.setPadding(16, 16, 16, 16);
                // An empty list still shows the header with the no-favourites text.
                header.setText(acts.isEmpty() ? "还没有收藏的帖子" : "我的收藏");
                // Added before setAdapter, which older Android versions require; since it is not
                // selectable, taps on the header do not reach the item listener.
                actsListView.addHeaderView(header, null, false);
                actsListView.setAdapter(new ActsAdapter(PersonalMainActivity.this, acts));
                actsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position counts the header, but getItemAtPosition goes through the
                        // header-wrapping adapter, so it returns the matching ActsInfo.
                        ActsInfo act = (ActsInfo) parent.getItemAtPosition(position);
                        startActivity(new Intent(PersonalMainActivity.this, LbbsPostViewActivity.class)
                                .putExtra("post_id", act.getPost_id()));
                    }
                });
                actsListView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                showToast(PersonalMainActivity.this, "收藏加载失败");
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            showToast(PersonalMainActivity.this, "收藏加载失败：" + msg);
        }
    }
}
