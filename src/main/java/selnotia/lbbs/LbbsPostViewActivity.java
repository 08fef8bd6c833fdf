/*
 * Shows one forum post with its praise count, its top praisers and its paged comments, and handles
 * commenting, sub-replies, editing and deleting. Requests go out through helper clients whose
 * callbacks run on the request thread. Results are therefore stored in fields such as submitResult
 * or parsedReplies, and a Runnable posted to handler applies them on the main thread. Comments are
 * paged by offset: replies.size() is sent as begin, so the list must be cleared before reloading
 * from the top. The static activeInstance lets the sub-reply page write back to the layer held in
 * currentPost.
 */
package selnotia.lbbs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.activity.PersonalMainActivity;
import com.eltevio.dgc.entity.AudioInfo;
import com.eltevio.dgc.entity.UserInfo;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.client.HttpRequest;
import com.selnotia.AudioPlayLayout;
import com.selnotia.net.ApiCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import selnotia.basic.UserLoginActivity;
import selnotia.db.SdStorage;
import selnotia.http.HttpCallback;
import selnotia.imgtop.R;
import selnotia.util.AppStorage;
import selnotia.util.DateUtil;
import selnotia.util.ScreenUtil;
import selnotia.widget.PhotoViewDialog;

/**
 * 帖子详情：帖子、赞和赞过的人、评论列表（每层带两条回复），评论、回复、赞、收藏、举报、分享、编辑和删除。
 * 由列表带着 post_id（或 hotInfo/audioInfo/simpleInfo）打开。
 */
public class LbbsPostViewActivity extends LbbsBaseActivity {

    public static String logTag = "LbbsPostViewActivity-TAG";

    /** 每次取评论的条数 */
    static final int PAGE_SIZE = 20;

    /** 当前打开的帖子页 */
    static LbbsPostViewActivity activeInstance;
    /** 拍照存放的目录 */
    static String cameraDirPath;

    Context context;
    /**
     * Created while the activity is built on the main thread, so anything posted to it runs there;
     * request callbacks use it to hand results to the UI.
     */
    final Handler handler = new Handler();

    /** 正在回复的那层评论 */
    PostItem currentPost;
    /** 菜单选中、要编辑或删除的那层评论 */
    PostItem selectedReply;

    /**
     * Filled first from the opener's extras, then overwritten by the server detail in
     * onPostInfoLoaded.
     */
    PostInfo postInfo = new PostInfo();
    /**
     * Section name from the extras; onPostInfoLoaded falls back to bbsKind only when the opener
     * passed none.
     */
    String kind;
    /**
     * Copies of the post's audio id and length, refreshed each time the detail loads.
     */
    String xid;
    long xlen;

    // 各请求的应答和处理它的任务
    JSONObject deleteResult;
    JSONObject deleteReplyResult;
    JSONObject editResult;
    JSONObject submitResult;
    final Runnable postDeletedRunnable = new PostDeletedRunnable(this);
    final Runnable replyDeletedRunnable = new ReplyDeletedRunnable(this);
    final Runnable editSavedRunnable = new EditSavedRunnable(this);
    final Runnable replySubmittedRunnable = new ReplySubmittedRunnable(this);

    boolean canPraise = true;
    boolean canSend = true;
    /**
     * In-flight guards: each is set when its request starts, and while it is set, repeated taps
     * return early.
     */
    boolean isDeleting;
    boolean isDeletingReply;
    boolean isEditing;
    boolean isLoadingReplies;
    /**
     * When false, loadReplies sends order "old" (floor order); when true, it sends "new". A change
     * takes effect with the next loadReplies.
     */
    boolean isNewestFirst;
    boolean isUploading;
    /**
     * Which reply dialog is open: 1 is the one onReplySubmitted closes, 2 replies to a layer, 3
     * edits a comment, 0 means none.
     */
    int dialogId;

    /**
     * Flags per post id; togglePraise and initMoreMenu read these maps rather than postInfo.
     */
    Map<String, Boolean> collectedMap = new HashMap<String, Boolean>();
    Map<String, Boolean> praisedMap = new HashMap<String, Boolean>();
    List<String> imageUrls = new ArrayList<String>();
    List<UserInfo> users = new ArrayList<UserInfo>();
    /**
     * Three slots, matching the size 3 that loadPraisers requests.
     */
    ImageView[] topPraiserViews = new ImageView[3];
    ImageLoader imageLoader;
    View zanIcon;
    TextView supportNumView;

    /** 分享用：帖子图片的 Bitmap 和图片 id */
    List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Image ids from img_list in server order; the first is also postInfo.imgId and the share
     * image.
     */
    List<String> photoUrls = new ArrayList<String>();

    PopupWindow moreMenu;
    OCTitleLayout titleBar;
    ListView listView;
    View editPostView;
    ReplyListAdapter replyAdapter;
    ProgressDialog loadingDialog;
    ReplyInputLayout replyWidget;
    ReplyDialog replyDialogHolder;

    /**
     * The pending comment (text, audio id and audio length) read by submitReply, submitEdit and
     * onEditSaved, and cleared after a success.
     */
    String replyContent;
    String replyAudioId;
    long replyAudioLen;
    String pendingImg;
    /**
     * File name of the last camera shot inside cameraDirPath; onActivityResult joins the two for
     * request code 1.
     */
    String cameraFileName;

    SdStorage sdStorage;
    ScreenUtil layoutHelper;

    final List<PostItem> replies = new ArrayList<PostItem>();
    /** 请求线程解析好、等主线程放进列表的一页评论 */
    volatile List<PostItem> parsedReplies;
    /**
     * True once a page came back with fewer than PAGE_SIZE items; it picks the footer text.
     */
    boolean noMoreReplies;

    // 头部的视图
    View header;
    TextView subjectView, nameView, timeView, kindView, contentView, addrView, replyNumView, orderView, loginView;
    ImageView avatarView;
    LinearLayout imagesLayout;
    AudioPlayLayout audioView;
    View ownerBar;
    TextView moreRepliesView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lbbs_post_view);
        context = this;
        // Registered first so setCurrentSubReplies can reach this page while it is open.
        activeInstance = this;
        cameraDirPath = AppStorage.findDistrictFile(this, "camera");
        imageLoader = new ImageLoader(this);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("发送中...");

        Bundle bundle = getIntent().getExtras();
        // The post id is resolved before the two setup tasks, which run directly rather than being
        // posted, so both finish inside onCreate.
        postInfo.postId = postIdOf(bundle);
        new InitHelpersTask(this).run();
        new PostSetupTask(this, bundle).run();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning from another page, such as the sub-reply page, reloads the detail and redraws
        // the list so layers changed through setCurrentSubReplies show up.
        loadPostInfo();
        replyAdapter.notifyDataSetChanged();// 回复页改动过的那一层
    }

    /** 回复页（SubReplyActivity）改动了 currentPost 这一层的回复 */
    public static void setCurrentSubReplies(List<ReplyItem> subReplies) {
        // Does nothing when no post page is open or no layer has been tapped.
        if (activeInstance != null && activeInstance.currentPost != null) {
            activeInstance.currentPost.subReplies = subReplies;
            // Cleared together with replacing the list, as onSubReplySent also does after adding a
            // reply.
            activeInstance.currentPost.subAdapter = null;
        }
    }

    @Override
    public void onDestroy() {
        // Clears the static only if it still points here; an older page destroyed after a newer
        // one opened must not erase the newer reference.
        if (activeInstance == this) {
            activeInstance = null;
        }
        super.onDestroy();
    }

    /** 打开者带来的帖子 id：post_id，或 hotInfo/audioInfo/simpleInfo 里的 */
    static String postIdOf(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // Precedence: the post_id string, then hotInfo, then simpleInfo only when hotInfo is
        // absent, then audioInfo. For example, a hotInfo that is not a PostsSimpleInfo skips
        // simpleInfo and falls through to audioInfo.
        if (bundle.getString("post_id") != null) {
            return bundle.getString("post_id");
        }
        Object info = bundle.getSerializable("hotInfo");
        if (info == null) {
            info = bundle.getSerializable("simpleInfo");
        }
        if (info instanceof PostsSimpleInfo) {
            return ((PostsSimpleInfo) info).getPost_id();
        }
        info = bundle.getSerializable("audioInfo");
        if (info instanceof AudioInfo) {
            return ((AudioInfo) info).getPost_id();
        }
        return null;
    }

    // ---------------------------------------------------------------- 页面

    void initListView() {
        titleBar = (OCTitleLayout) findViewById(R.id.post_title);
        titleBar.setTitleText("话题");
        // Share and More are built in code and appended to the title bar's right area in that
        // order.
        TextView share = new TextView(this);
        share.setId(R.id.post_title_share);
        share.setText("分享");
        share.setPadding(16, 0, 16, 0);
        share.setOnClickListener(new TitleShareClickListener(this));
        titleBar.getRightExpandLL().addView(share);
        TextView more = new TextView(this);
        more.setId(R.id.post_title_more);
        more.setText("更多");
        more.setPadding(16, 0, 24, 0);
        more.setOnClickListener(new PopMenuToggleListener(this));
        titleBar.getRightExpandLL().addView(more);

        listView = (ListView) findViewById(R.id.post_list);
        replyAdapter = new ReplyListAdapter(this, replies, handler);
        listView.setOnTouchListener(new PopMenuTouchDismissListener(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // Header and footer rows do not yield a PostItem, so only comment rows open the
                // reply dialog.
                if (item instanceof PostItem) {
                    openReplyToComment((PostItem) item);
                }
            }
        });

        editPostView = findViewById(R.id.post_comment_input);
        editPostView.setOnClickListener(new CommentInputClickListener(this));
        findViewById(R.id.post_speak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted rather than run inline, so the dialog is created after this click has
                // finished dispatching.
                handler.post(new ReplyDialogRunnable(LbbsPostViewActivity.this));
            }
        });
        replyWidget = (ReplyInputLayout) findViewById(R.id.reply_widget);
        findViewById(R.id.reply_photo_btn).setOnClickListener(new PhotoPickClickListener(this));
        findViewById(R.id.reply_camera_btn).setOnClickListener(new CameraClickListener(this));
        findViewById(R.id.reply_send_btn).setOnClickListener(new CommentSubmitListener(this));
        findViewById(R.id.reply_voice_send_btn).setOnClickListener(new VoiceReplyClickListener(this));
    }

    /** 评论列表尾：加载更多 / 没有评论时的提示，点一下再取 */
    void initFooterView() {
        moreRepliesView = (TextView) LayoutInflater.from(this).inflate(R.layout.lbbs_post_view_footer, listView, false);
        moreRepliesView.setOnClickListener(new LoadMoreRepliesListener(this));
        // The footer's own click listener loads the next page; the item-click handler skips it
        // because its item is not a PostItem.
        listView.addFooterView(moreRepliesView);
    }

    void initHeaderView() {
        header = LayoutInflater.from(this).inflate(R.layout.lbbs_post_view_header, listView, false);
        subjectView = (TextView) header.findViewById(R.id.post_subject);
        subjectView.setOnClickListener(new TitleDialogListener(this));
        avatarView = (ImageView) header.findViewById(R.id.post_avatar);
        nameView = (TextView) header.findViewById(R.id.post_user_name);
        // Avatar and name lead to the same user page, each with its own listener instance.
        avatarView.setOnClickListener(new UserPageClickListener(this));
        nameView.setOnClickListener(new UserPageClickListener(this));
        timeView = (TextView) header.findViewById(R.id.post_time);
        kindView = (TextView) header.findViewById(R.id.post_kind);
        kindView.setOnClickListener(new SectionOpenListener(this));
        contentView = (TextView) header.findViewById(R.id.post_content);
        imagesLayout = (LinearLayout) header.findViewById(R.id.post_images);
        audioView = (AudioPlayLayout) header.findViewById(R.id.post_audio);
        addrView = (TextView) header.findViewById(R.id.post_addr);
        addrView.setOnClickListener(new MapClickListener(this));

        zanIcon = header.findViewById(R.id.post_zan_icon);
        header.findViewById(R.id.post_zan_ll).setOnClickListener(new PraiseClickListener(this));
        supportNumView = (TextView) header.findViewById(R.id.post_support_num);
        supportNumView.setOnClickListener(new PostedSupportListener(this));
        topPraiserViews[0] = (ImageView) header.findViewById(R.id.post_praiser1);
        topPraiserViews[1] = (ImageView) header.findViewById(R.id.post_praiser2);
        topPraiserViews[2] = (ImageView) header.findViewById(R.id.post_praiser3);

        header.findViewById(R.id.post_share).setOnClickListener(new ShareClickListener(this));
        header.findViewById(R.id.post_aa).setOnClickListener(new AaPaymentClickListener(this));
        ownerBar = header.findViewById(R.id.post_owner_bar);
        header.findViewById(R.id.post_manage).setOnClickListener(new PostManageClickListener(this));
        header.findViewById(R.id.post_edit).setOnClickListener(new OpenEditPostListener(this));
        header.findViewById(R.id.post_delete).setOnClickListener(new DeletePostClickListener(this));
        loginView = (TextView) header.findViewById(R.id.post_login);
        loginView.setOnClickListener(new LoginClickListener(this));

        replyNumView = (TextView) header.findViewById(R.id.post_reply_num);
        orderView = (TextView) header.findViewById(R.id.post_reply_order);
        orderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted, so the reload runs after the click returns.
                handler.post(new ReloadCommentsRunnable(LbbsPostViewActivity.this));
            }
        });
        // isSelectable false keeps the header out of item clicks; it is added before setAdapter,
        // which older ListView versions require for header views.
        listView.addHeaderView(header, null, false);
        listView.setAdapter(replyAdapter);
    }

    /** 向服务器取帖子详情、赞和收藏状态、赞过的人 */
    void loadPostInfo() {
        // Without an id there is nothing to fetch: only a toast is shown, and no request goes out.
        if (postInfo.postId == null) {
            Toast.makeText(this, "帖子不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // Detail request: uid is sent empty when logged out, while the status request below always
        // sends the udid.
        httpRequester.postJsonById(R.string.bbs_post_view_url, new PostInfoCallback(this), "post_id", postInfo.postId,
                "uid", isLoggedIn() ? AppPrefs.getInstance().getUdid() : "", "user_name", AppPrefs.getInstance().getUserName(),
                "tx_id", AppPrefs.getInstance().getUserImgId());

        // Praise and collect status come from a separate endpoint with its own callback.
        RequestParams status = new RequestParams();
        status.addParams("post_id", postInfo.postId, "uid", AppPrefs.getInstance().getUdid());
        new ApacheHttpRequest().send(HttpRequest.HttpMethod.POST, ImageUrls.getUrl(this, R.string.bbs_post_status_url),
                status, new PraiseStatusCallback(this));
        loadPraisers();
    }

    void loadPraisers() {
        RequestParams params = new RequestParams();
        // A size of 3 fills exactly the three topPraiserViews.
        params.addParams("post_id", postInfo.postId, "size", 3);
        new ApacheHttpRequest().send(HttpRequest.HttpMethod.POST, ImageUrls.getUrl(this, R.string.bbs_post_praisers_url),
                params, new LikeUserAvatarCallback(this, topPraiserViews, imageLoader));
    }

    /** 先显示打开者带来的内容，再取第一页评论 */
    void loadInitialData(Bundle bundle) {
        // A null bundle skips straight to seeding the maps and loading comments.
        if (bundle != null) {
            Object info = bundle.getSerializable("hotInfo");
            if (info == null) {
                info = bundle.getSerializable("simpleInfo");
            }
            if (info instanceof PostsSimpleInfo) {
                PostsSimpleInfo simple = (PostsSimpleInfo) info;
                postInfo.subject = simple.getSubject();
                postInfo.uid = simple.getUid();
                postInfo.userName = simple.getUser_name();
                postInfo.txId = simple.getTx_id();
                postInfo.bbsKind = simple.getBbs_kind();
                postInfo.supportNum = simple.getPraise_num();
                postInfo.replyNum = simple.getReply_num();
                postInfo.createTime = simple.getCreate_time();
            }
            // Later sources override earlier ones: audioInfo replaces the subject and counts from
            // hotInfo/simpleInfo, and an explicit subject extra replaces both together with
            // user_name and simple.
            info = bundle.getSerializable("audioInfo");
            if (info instanceof AudioInfo) {
                AudioInfo audio = (AudioInfo) info;
                postInfo.subject = audio.getSubject();
                postInfo.supportNum = audio.getPraise_num();
                postInfo.replyNum = audio.getReply_num();
                postInfo.audioId = audio.getAudio_id();
                postInfo.audioLen = audio.getAudio_len();
            }
            if (bundle.getString("subject") != null) {
                postInfo.subject = bundle.getString("subject");
                postInfo.userName = bundle.getString("user_name");
                postInfo.simple = bundle.getString("simple");
            }
            if (bundle.getString("uid") != null) {
                postInfo.uid = bundle.getString("uid");
            }
            if (bundle.getString("kind_id") != null) {
                postInfo.kindId = bundle.getString("kind_id");
            }
            // Assigned even when the extra is absent, leaving null for onPostInfoLoaded to fill.
            kind = bundle.getString("kind");
        }
        // Seeds both maps with postInfo's flags so togglePraise and the menu find an entry for
        // this post.
        collectedMap.put(postInfo.postId, postInfo.collected);
        praisedMap.put(postInfo.postId, postInfo.praised);
        // The header is drawn from the opener's data right away; the server detail redraws it when
        // it arrives.
        showPostInfo();
        // First comment page: replies is empty here, so begin is 0.
        loadReplies();
    }

    /** 详情应答：填 postInfo，重画头部 */
    void onPostInfoLoaded(JSONObject json) {
        // On failure the data already shown stays; the toast adds msg only when a reply exists.
        if (json == null || !json.optBoolean("ret")) {
            Toast.makeText(this, "获取帖子失败！" + (json != null ? "原因：" + json.optString("msg") : ""), Toast.LENGTH_SHORT).show();
            return;
        }
        // Keeps the current id if the reply has no post_id.
        postInfo.postId = json.optString("post_id", postInfo.postId);
        postInfo.kindId = json.optString("kind_id");
        postInfo.bbsKind = json.optString("bbs_kind");
        postInfo.kindDesc = json.optString("kind_desc");
        postInfo.kindImgId = json.optString("kind_img_id");
        postInfo.uid = json.optString("uid");
        postInfo.userName = json.optString("user_name");
        postInfo.txId = json.optString("tx_id");
        postInfo.subject = json.optString("subject");
        postInfo.content = json.optString("content");
        // JSON null becomes Java null so showPostInfo hides the player; optString alone would
        // return the text "null".
        postInfo.audioId = json.isNull("audio_id") ? null : json.optString("audio_id");
        postInfo.audioLen = json.optLong("audio_len");
        postInfo.supportNum = json.optString("praise_num", "0");
        postInfo.replyNum = json.optLong("reply_num");
        postInfo.subrNum = json.optLong("subr_num");
        postInfo.createTime = json.optLong("create_time");
        postInfo.editTime = json.optLong("edit_time");
        // Both a JSON null and the literal string "null" count as no address, which hides the
        // address row.
        postInfo.locAddr = json.isNull("loc_addr") || "null".equals(json.optString("loc_addr")) ? null : json.optString("loc_addr");
        postInfo.longitude = json.optDouble("gps_lng", 0);
        postInfo.latitude = json.optDouble("gps_lat", 0);
        xid = postInfo.audioId;
        xlen = postInfo.audioLen;
        // The server's section name is used only if the opener did not pass kind.
        if (kind == null) {
            kind = postInfo.bbsKind;
        }

        // Cleared first so a reload, for example from onRestart, does not duplicate the images.
        photoUrls.clear();
        bitmaps.clear();
        JSONArray images = json.optJSONArray("img_list");
        for (int i = 0; images != null && i < images.length(); i++) {
            photoUrls.add(images.optString(i));
        }
        // "0" when there are no images, otherwise the first image id.
        postInfo.imgId = photoUrls.isEmpty() ? "0" : photoUrls.get(0);
        showPostInfo();
        showImages();
    }

    void showPostInfo() {
        subjectView.setText(postInfo.subject == null ? "" : postInfo.subject);
        nameView.setText(postInfo.userName == null ? "" : postInfo.userName);
        // The stored time is multiplied by 1000 before formatting, for example 1000 becomes
        // 1000000; 0 or less shows nothing.
        timeView.setText(postInfo.createTime > 0 ? DateUtil.formatTime(postInfo.createTime * 1000L) : "");
        // The section is shown as #name#, or left blank when unknown.
        kindView.setText(postInfo.bbsKind == null || postInfo.bbsKind.length() == 0 ? "" : "#" + postInfo.bbsKind + "#");
        // Full content wins over the summary the opener passed in simple; the row hides when both
        // are empty.
        String text = postInfo.content != null ? postInfo.content : postInfo.simple;
        contentView.setText(text == null ? "" : text);
        contentView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        // An id of "0" or an empty id means no avatar, so the default head is shown.
        if (postInfo.txId != null && !postInfo.txId.equals("0") && postInfo.txId.length() > 0) {
            imageLoader.display(avatarView, ImageUrls.getUrl(this, R.string.comm_cut_img_url, postInfo.txId));
        } else {
            avatarView.setImageResource(R.drawable.default_head);
        }
        // Audio needs both an id and a positive length.
        if (postInfo.audioId != null && postInfo.audioLen > 0) {
            audioView.setAudio(postInfo.audioId, postInfo.audioLen);
            audioView.setVisibility(View.VISIBLE);
        } else {
            audioView.setVisibility(View.GONE);
        }
        addrView.setText(postInfo.locAddr == null ? "" : postInfo.locAddr);
        addrView.setVisibility(postInfo.locAddr == null || postInfo.locAddr.length() == 0 ? View.GONE : View.VISIBLE);
        supportNumView.setText("共" + (postInfo.supportNum == null ? "0" : postInfo.supportNum) + "人赞过该帖");
        replyNumView.setText("评论 " + postInfo.replyNum);
        orderView.setText(isNewestFirst ? "最新在前" : "按楼层");
        String me = AppPrefs.getInstance().getUdid();
        // The edit and delete bar appears only for the logged-in author: the udid must equal the
        // post's uid.
        ownerBar.setVisibility(isLoggedIn() && me != null && me.equals(postInfo.uid) ? View.VISIBLE : View.GONE);
        loginView.setVisibility(isLoggedIn() ? View.GONE : View.VISIBLE);
    }

    void showImages() {
        imagesLayout.removeAllViews();
        // Each image spans the screen width minus layoutHelper's conversion of 24, and its height
        // is 3/4 of that; for example, a width of 696 gives a height of 522.
        int width = getResources().getDisplayMetrics().widthPixels - layoutHelper.toPixels(24);
        for (int i = 0; i < photoUrls.size(); i++) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imagesLayout.addView(image, new LinearLayout.LayoutParams(width, width * 3 / 4));
            imageLoader.display(image, ImageUrls.getUrl(this, R.string.comm_cut_img_url, photoUrls.get(i)), new ImageLoadListener(this));
            // The index is captured per image so the viewer opens at the picture that was tapped.
            final int index = i;
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {// 全屏看图，可翻到帖子的其它图片
                    new PhotoViewDialog(LbbsPostViewActivity.this, R.style.CustomProgressDialog)
                            .show(photoUrls.toArray(new String[photoUrls.size()]), index);
                }
            });
        }
    }

    static boolean isLoggedIn() {
        // Logged in means a non-empty stored user name; the udid alone does not count.
        String userName = AppPrefs.getInstance().getUserName();
        return userName != null && userName.length() > 0;
    }

    /** 右上角的更多菜单 */
    void initMoreMenu() {
        // Rebuilt from current state on each call, so the collect label and the owner-only items
        // follow the latest maps and postInfo.
        View menu = LayoutInflater.from(this).inflate(R.layout.lbbs_post_more_menu, null);
        menu.findViewById(R.id.menu_refresh).setOnClickListener(new PopMenuRefreshListener(this));
        TextView collect = (TextView) menu.findViewById(R.id.menu_collect);
        // The label reads "cancel collect" only when the map holds TRUE; a missing entry counts as
        // not collected.
        collect.setText(Boolean.TRUE.equals(collectedMap.get(postInfo.postId)) ? "取消收藏" : "收藏");
        collect.setOnClickListener(new PopMenuCollectToggleListener(this));
        menu.findViewById(R.id.menu_share).setOnClickListener(new PopMenuShareListener(this));
        menu.findViewById(R.id.menu_voice).setOnClickListener(new PopMenuVoiceListener(this));
        menu.findViewById(R.id.menu_visitors).setOnClickListener(new PopMenuVisitorListListener(this));
        String me = AppPrefs.getInstance().getUdid();
        boolean mine = isLoggedIn() && me != null && me.equals(postInfo.uid);
        // Edit and delete are shown only to the post's author, using the same test as the owner
        // bar.
        menu.findViewById(R.id.menu_edit).setVisibility(mine ? View.VISIBLE : View.GONE);
        menu.findViewById(R.id.menu_edit).setOnClickListener(new EditPostMenuListener(this));
        menu.findViewById(R.id.menu_delete).setVisibility(mine ? View.VISIBLE : View.GONE);
        menu.findViewById(R.id.menu_delete).setOnClickListener(new PopMenuDeleteListener(this));
        moreMenu = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background plus outside-touchable lets a touch outside the popup dismiss it.
        moreMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.hot_more_pop_bg));
        moreMenu.setOutsideTouchable(true);
    }

    // ---------------------------------------------------------------- 评论列表

    /** 取下一页评论 */
    void loadReplies() {
        // One page at a time: a call made during a load, or with no post id, does nothing.
        if (isLoadingReplies || postInfo.postId == null) {
            return;
        }
        isLoadingReplies = true;
        moreRepliesView.setText("加载中...");
        // One CommentCallback per page; it gets onNoData or onDataReceived on the request thread
        // and onCompleteData on the main thread.
        final ApiCallback callback = new CommentCallback(this);
        // begin is the number of comments already listed, so after two full pages it is 40, and
        // plen asks for 20 more.
        httpRequester.postJsonById(R.string.bbs_post_replies_url, new HttpCallback() {
            @Override
            public void onResult(final JSONObject json) {
                // A null reply, a false ret and an empty list all count as no data.
                JSONArray list = json != null && json.optBoolean("ret") ? json.optJSONArray("list") : null;
                if (list == null || list.length() == 0) {
                    callback.onNoData();
                } else {
                    callback.onDataReceived(json);
                }
                // Posted in every case, so the main-thread step runs after each request, with or
                // without data.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleteData(json);
                    }
                });
            }
        }, "post_id", postInfo.postId, "uid", AppPrefs.getInstance().getUdid(), "begin", replies.size(),
                "plen", PAGE_SIZE, "order", isNewestFirst ? "new" : "old");
    }

    /** 一页评论 -> parsedReplies（请求线程） */
    void parseReplies(JSONObject json) {
        // Runs on the request thread, so it builds a fresh list and touches no views.
        List<PostItem> items = new ArrayList<PostItem>();
        String me = AppPrefs.getInstance().getUdid();
        // The post's author may delete any comment; each commenter may edit and delete only their
        // own.
        boolean postIsMine = isLoggedIn() && me != null && me.equals(json.optString("post_uid"));
        JSONArray list = json.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject row = list.optJSONObject(i);
            PostItem item = new PostItem();
            item.id = row.optString("reply_id");
            item.uid = row.optString("uid");
            item.name = row.optString("user_name");
            item.avatarId = row.optString("tx_id", "0");
            item.time = row.optLong("create_time");
            item.layer = row.optInt("layer");
            item.content = row.optString("content");
            item.audioId = row.isNull("audio_id") ? null : row.optString("audio_id");
            item.audioLength = row.optLong("audio_len");
            // Same rule as for the post: audio only when there is both an id and a positive
            // length.
            item.kind = item.audioId != null && item.audioLength > 0 ? "audio" : "text";
            item.praiseCount = row.optInt("praise_num");
            item.praised = row.optBoolean("praised");
            item.reported = row.optBoolean("reported");
            boolean mine = isLoggedIn() && me != null && me.equals(item.uid);
            item.canEdit = mine;
            item.canDelete = mine || postIsMine;
            JSONArray imgs = row.optJSONArray("img_list");
            // Only the first image of a comment is kept.
            item.imgId = imgs != null && imgs.length() > 0 ? imgs.optString(0) : null;
            item.subReplies = new ArrayList<ReplyItem>();
            JSONArray subs = row.optJSONArray("subs");
            for (int j = 0; subs != null && j < subs.length(); j++) {
                item.subReplies.add(subReplyOf(subs.optJSONObject(j)));
            }
            items.add(item);
        }
        // Published in one assignment to the volatile field, so onRepliesLoaded on the main thread
        // sees the finished list.
        parsedReplies = items;
    }

    static ReplyItem subReplyOf(JSONObject row) {
        // Static so it can build a sub-reply from any JSON row, including the single sub returned
        // after posting.
        ReplyItem sub = new ReplyItem();
        sub.subId = row.optString("sub_id");
        sub.replyId = row.optString("reply_id");
        sub.userId = row.optString("uid");
        sub.userName = row.optString("user_name");
        sub.content = row.optString("content");
        sub.time = row.optLong("create_time");
        String me = AppPrefs.getInstance().getUdid();
        sub.isMine = isLoggedIn() && me != null && me.equals(sub.userId);
        return sub;
    }

    /** 主线程：把解析好的一页放进列表 */
    void onRepliesLoaded(JSONObject json) {
        List<PostItem> items = parsedReplies;
        // Cleared as it is taken, so the same page is never appended twice.
        parsedReplies = null;
        if (items != null) {
            replies.addAll(items);
        }
        // A short page ends paging: 13 of 20 sets noMoreReplies, while exactly 20 keeps it false.
        noMoreReplies = items == null || items.size() < PAGE_SIZE;
        if (json != null && json.optBoolean("ret")) {
            // total, when present, corrects the count in the header.
            postInfo.replyNum = json.optLong("total", postInfo.replyNum);
            replyNumView.setText("评论 " + postInfo.replyNum);
        } else if (json != null && !json.optBoolean("not_have") && json.has("msg")) {
            Toast.makeText(this, "获取评论失败：" + json.optString("msg"), Toast.LENGTH_SHORT).show();
        }
        replyAdapter.notifyDataSetChanged();
    }

    /** 列表尾的提示：没有评论 / 没有更多 / 加载更多 */
    void updateFooter() {
        // Attaches the adapter if none is set yet.
        if (listView.getAdapter() == null) {
            listView.setAdapter(replyAdapter);
        }
        if (replies.isEmpty()) {
            moreRepliesView.setText("还没有评论，快来抢沙发");
        } else {
            moreRepliesView.setText(noMoreReplies ? "没有更多评论了" : "加载更多");
        }
    }

    /** 清空评论，从第一页重取 */
    void resetReplies() {
        replies.clear();
        // The adapter's stateById is cleared with the items, so no state carries over to the
        // reloaded rows; the next loadReplies sends begin 0.
        replyAdapter.stateById.clear();
        replyAdapter.notifyDataSetChanged();
        loadReplies();
    }

    void toggleReplyOrder() {
        // Only the flag and the label change here; the next loadReplies reads the flag for its
        // order parameter.
        isNewestFirst = !isNewestFirst;
        orderView.setText(isNewestFirst ? "最新在前" : "按楼层");
    }

    // ---------------------------------------------------------------- 评论

    /** 发评论：文字，加上录好的语音和上传好的图片 */
    void submitReply(String text) {
        // A logged-out user is sent to login, and nothing is posted.
        if (!isLoggedIn()) {
            startActivity(new Intent(this, UserLoginActivity.class));
            return;
        }
        boolean hasAudio = replyAudioId != null && replyAudioLen > 0;
        // One id per finished upload, taken from imageIdMap.
        List<String> imgIds = new ArrayList<String>(replyWidget.imageIdMap.values());
        // At least one of text, audio or an uploaded image is needed.
        if ((text == null || text.trim().length() == 0) && !hasAudio && imgIds.isEmpty()) {
            Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // More photos than ids means an upload is still running; for example, 3 photos with 2 ids
        // block the send.
        if (replyWidget.photoList.size() > imgIds.size()) {
            Toast.makeText(this, "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stops a second send while this one is pending.
        if (isUploading) {
            return;
        }
        isUploading = true;
        canSend = false;
        replyContent = text;
        loadingDialog.show();
        // Without audio, xid "0", xlen 0 and an empty xkind are sent; img_id is the comma list
        // from join.
        httpRequester.postJsonById(R.string.bbs_reply_add_url, new ReplySubmitCallback(this),
                "post_id", postInfo.postId, "uid", AppPrefs.getInstance().getUdid(),
                "user_name", AppPrefs.getInstance().getUserName(), "tx_id", AppPrefs.getInstance().getUserImgId(),
                "content", text == null ? "" : text, "xid", hasAudio ? replyAudioId : "0", "xlen", hasAudio ? replyAudioLen : 0,
                "xkind", hasAudio ? "audio" : "", "img_id", join(imgIds));
    }

    /**
     * Joins ids with commas and no trailing comma: [a, b] gives "a,b", and an empty list gives an
     * empty string.
     */
    static String join(List<String> ids) {
        StringBuilder text = new StringBuilder();
        for (String id : ids) {
            text.append(text.length() > 0 ? "," : "").append(id);
        }
        return text.toString();
    }

    /** 发语音评论：输入框里录好的语音 */
    void submitAudioReply() {
        // The audio is copied from the widget into the pending fields first, so submitReply sees
        // it as present.
        replyAudioId = replyWidget.getAudioId();
        replyAudioLen = replyWidget.getAudioLen();
        if (replyAudioId == null || replyAudioLen <= 0) {
            Toast.makeText(this, "请先按住录一段语音", Toast.LENGTH_SHORT).show();
            return;
        }
        submitReply(replyWidget.getText());
    }

    /** 评论的应答 */
    void onReplySubmitted() {
        // Reads submitResult, the reply stored for the last comment request.
        JSONObject json = submitResult;
        if (json != null && json.optBoolean("ret")) {
            Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
            replyWidget.clear();
            replyWidget.setVisibility(View.GONE);
            replyContent = null;
            replyAudioId = null;
            replyAudioLen = 0;
            // Only dialog 1 is closed here; a sub-reply dialog (2) or an edit dialog (3) stays
            // open.
            if (dialogId == 1 && replyDialogHolder != null) {
                replyDialogHolder.dismiss();
                replyDialogHolder = null;
                dialogId = 0;
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hides the keyboard using the list's window token.
            imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
            // The count goes up locally; resetReplies then reloads from the first page.
            postInfo.replyNum++;
            replyNumView.setText("评论 " + postInfo.replyNum);
            resetReplies();
            // In floor order the new comment comes last, so the list scrolls to the bottom after
            // 300 ms.
            if (!isNewestFirst) {
                handler.postDelayed(new ScrollToBottomRunnable(this), 300);
            }
        } else {
            Toast.makeText(this, "评论失败！" + (json != null ? "原因：" + json.optString("msg") : ""), Toast.LENGTH_SHORT).show();
        }
    }

    /** 打开发言对话框（可录语音） */
    void loadAudioReply() {
        handler.post(new ReplyDialogRunnable(this));
    }

    ReplyDialog createReplyDialog(String tag, String audioId, long audioLen, String text) {
        // Only one reply dialog at a time: any open one is dismissed and replaced.
        if (replyDialogHolder != null) {
            replyDialogHolder.dismiss();
        }
        replyDialogHolder = new ReplyDialog(this, tag);
        // Prefills the input with text and audio; editing passes the comment's own values.
        replyDialogHolder.getReplyInput().loadAudio(text, audioId, audioLen);
        replyDialogHolder.show();
        return replyDialogHolder;
    }

    /** 点一层评论：回复它 */
    void openReplyToComment(PostItem item) {
        if (!isLoggedIn()) {
            startActivity(new Intent(this, UserLoginActivity.class));
            return;
        }
        // Records the layer so setCurrentSubReplies can write the sub-reply page's changes back to
        // it.
        currentPost = item;
        createReplyDialog("sub_reply", null, 0, "").withHeader("回复 " + item.name)
                .withAction(1, "回复", new ReplyToCommentClickListener(this, item));
        dialogId = 2;
    }

    /** 回复一层评论 */
    void postSubReply(final PostItem item, String text) {
        // Sub-replies are text only and must not be blank.
        if (text == null || text.trim().length() == 0) {
            Toast.makeText(this, "请输入回复内容", Toast.LENGTH_SHORT).show();
            return;
        }
        httpRequester.postJsonById(R.string.bbs_sub_reply_add_url, new HttpCallback() {
            @Override
            public void onResult(final JSONObject json) {
                // The reply arrives on the request thread and is handed to the main thread
                // together with the captured item.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSubReplySent(item, json);
                    }
                });
            }
        }, "reply_id", item.id, "post_id", postInfo.postId, "uid", AppPrefs.getInstance().getUdid(),
                "user_name", AppPrefs.getInstance().getUserName(), "content", text);
    }

    void onSubReplySent(PostItem item, JSONObject json) {
        if (json != null && json.optBoolean("ret")) {
            Toast.makeText(this, "回复成功", Toast.LENGTH_SHORT).show();
            if (item.subReplies == null) {
                item.subReplies = new ArrayList<ReplyItem>();
            }
            // Appends the sub object the server returns instead of reloading the layer, and drops
            // the subAdapter along with the changed list.
            item.subReplies.add(subReplyOf(json.optJSONObject("sub")));
            item.subAdapter = null;
            replyAdapter.notifyDataSetChanged();
            if (replyDialogHolder != null) {
                replyDialogHolder.dismiss();
                replyDialogHolder = null;
                // dialogId returns to 0 once the dialog is gone.
                dialogId = 0;
            }
        } else {
            Toast.makeText(this, "回复失败！" + (json != null ? "原因：" + json.optString("msg") : ""), Toast.LENGTH_SHORT).show();
        }
    }

    /** 保存编辑过的评论（selectedReply） */
    void submitEdit() {
        // Needs a selected comment and no edit already in flight.
        if (isEditing || selectedReply == null) {
            return;
        }
        // Sends replyContent and the pending audio fields, which must hold the edited values
        // before this call; the comment's stored content is not read.
        boolean hasAudio = replyAudioId != null && replyAudioLen > 0;
        if ((replyContent == null || replyContent.trim().length() == 0) && !hasAudio) {
            Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
            return;
        }
        isEditing = true;
        httpRequester.postJsonById(R.string.bbs_reply_edit_url, new EditReplyCallback(this),
                "reply_id", selectedReply.id, "post_id", postInfo.postId, "uid", AppPrefs.getInstance().getUdid(),
                "content", replyContent, "xid", hasAudio ? replyAudioId : "0", "xlen", hasAudio ? replyAudioLen : 0);
    }

    void onEditSaved() {
        JSONObject json = editResult;
        if (json != null && json.optBoolean("ret")) {
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
            // The row is updated from the pending values without a reload; kind follows the same
            // audio rule as parseReplies.
            selectedReply.content = replyContent;
            selectedReply.audioId = replyAudioId;
            selectedReply.audioLength = replyAudioLen;
            selectedReply.kind = replyAudioId != null && replyAudioLen > 0 ? "audio" : "text";
            replyAdapter.notifyDataSetChanged();
            if (replyDialogHolder != null) {
                replyDialogHolder.dismiss();
                replyDialogHolder = null;
            }
            // Pending fields are cleared only on success, so a failed save can be retried with the
            // same input.
            replyContent = null;
            replyAudioId = null;
            replyAudioLen = 0;
        } else {
            Toast.makeText(this, "修改失败！" + (json != null ? "原因：" + json.optString("msg") : ""), Toast.LENGTH_SHORT).show();
        }
    }

    /** 删除 selectedReply 这层评论 */
    void deleteReply() {
        if (isDeletingReply || selectedReply == null) {
            return;
        }
        isDeletingReply = true;
        // selectedReply is set by the menu listener before the confirm dialog appears.
        httpRequester.postJsonById(R.string.bbs_reply_del_url, new DeleteReplyResponseCallback(this),
                "reply_id", selectedReply.id, "post_id", postInfo.postId, "uid", AppPrefs.getInstance().getUdid());
    }

    void onReplyDeleted() {
        JSONObject json = deleteReplyResult;
        if (json != null && json.optBoolean("ret")) {
            Toast.makeText(this, "删除评论成功", Toast.LENGTH_SHORT).show();
            // The comment is removed from the local list instead of reloading it.
            replies.remove(selectedReply);
            selectedReply = null;
            // The count never drops below 0; for example, 0 stays 0.
            postInfo.replyNum = Math.max(0, postInfo.replyNum - 1);
            replyNumView.setText("评论 " + postInfo.replyNum);
            replyAdapter.notifyDataSetChanged();
            // If that was the last comment, the footer switches to the empty-list message.
            updateFooter();
        } else {
            Toast.makeText(this, "删除评论失败！" + (json != null ? "原因：" + json.optString("msg") : ""), Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------------------------------------------------------- 帖子

    void confirmDeletePost() {
        // Deletion proceeds only from the dialog's positive button.
        new AlertDialog.Builder(this).setTitle("确定删除该话题吗？")
                .setPositiveButton("删除", new DeletePostConfirmListener(this))
                .setNegativeButton("取消", null).create().show();
    }

    void deletePost() {
        // Taps made while a delete is pending are ignored.
        if (isDeleting) {
            return;
        }
        isDeleting = true;
        httpRequester.postJsonById(R.string.bbs_post_del_url, new DeleteResponseCallback(this),
                "post_id", postInfo.postId, "uid", AppPrefs.getInstance().getUdid());
    }

    void onPostDeleted() {
        JSONObject json = deleteResult;
        if (json != null && json.optBoolean("ret")) {
            Toast.makeText(this, "话题已删除", Toast.LENGTH_SHORT).show();
            // The page closes on success because the post no longer exists.
            finish();
        } else {
            Toast.makeText(this, "删除失败！" + (json != null ? "原因：" + json.optString("msg") : ""), Toast.LENGTH_SHORT).show();
        }
    }

    /** 赞或取消赞帖子 */
    void togglePraise() {
        // The current state comes from praisedMap, not from postInfo; a missing entry counts as
        // not praised, which picks the add endpoint.
        postInfo.praised = Boolean.TRUE.equals(praisedMap.get(postInfo.postId));
        RequestParams params = new RequestParams();
        params.addParams("support_id", postInfo.postId, "be_praised_uid", postInfo.uid,
                "praise_uid", AppPrefs.getInstance().getUdid(), "praise_kind", 1,
                "addr", AppPrefs.getInstance().getAddress(), "gps_lng", AppPrefs.getInstance().getLongitude(),
                "gps_lat", AppPrefs.getInstance().getLatitude());
        // A praised post calls the delete endpoint, any other post the add endpoint; both get the
        // same params.
        String url = ImageUrls.getUrl(this, postInfo.praised ? R.string.bbs_praise_del : R.string.bbs_praise_add);
        new ApacheHttpRequest().send(HttpRequest.HttpMethod.POST, url, params, new PraiseResponseCallback(this));
    }

    void collectPost() {
        new ApacheHttpRequest().send(HttpRequest.HttpMethod.POST, ImageUrls.getUrl(this, R.string.bbs_act_add),
                actParams(), new PostFavoriteAddCallback(this));
    }

    /** 取消收藏 */
    void deleteAct() {
        new ApacheHttpRequest().send(HttpRequest.HttpMethod.POST, ImageUrls.getUrl(this, R.string.bbs_act_del),
                actParams(), new PostFavoriteRemoveCallback(this));
    }

    RequestParams actParams() {
        RequestParams params = new RequestParams();
        // Shared by collect and cancel-collect; only the endpoint differs.
        params.addParams("post_id", postInfo.postId, "uid", AppPrefs.getInstance().getUdid(),
                "owner_uid", postInfo.uid, "op", 0, "reason", "", "act_kind", 1);
        return params;
    }

    // ---------------------------------------------------------------- 分享

    String shareUrl() {
        // Built from the post id and the ibg_kind string resource.
        return "http://m.forum.example/post_view.jsp?id=" + postInfo.postId + "&k=" + getString(R.string.ibg_kind);
    }

    void shareDefault() {
        // Posted so the share panel opens after the current event has finished.
        handler.post(new ShowShareTask(this));
    }

    /**
     * ShareSDK 的分享面板
     * @param platform 直接分享到的平台，null 时列出各平台
     * @param silent 不经面板直接分享
     * @param textOnly 不带帖子图片
     */
    void showShare(String platform, boolean silent, boolean textOnly) {
        String url = shareUrl();
        // Share text prefers the full content over the subject.
        String text = postInfo.content != null ? postInfo.content : postInfo.subject;
        OnekeyShare oks = new OnekeyShare();
        oks.setCallback(new ShareResultListener(this));
        oks.setTitle(postInfo.subject);
        oks.setTitleUrl(url);
        oks.setText(text);
        // Adds the first post image, requested at 500×500, unless textOnly is set or there are no
        // images.
        if (!textOnly && !photoUrls.isEmpty()) {
            oks.setImageUrl(ImageUrls.getUrl(this, R.string.comm_cut_img_url, photoUrls.get(0), 500, 500));
        }
        oks.setUrl(url);
        oks.setSite(getString(R.string.app_name));
        oks.setSilent(silent);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setShareContentCustomizeCallback(new ShareCustomizer(this, url, text));
        oks.show(this);
    }

    // ---------------------------------------------------------------- 图片和返回

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 is a picked photo whose path is in chosen_photo_data, and code 1 a camera shot at
        // cameraDirPath/cameraFileName; both go through addReplyPhoto.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getStringExtra("chosen_photo_data") != null) {
            addReplyPhoto(data.getStringExtra("chosen_photo_data"));
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            addReplyPhoto(cameraDirPath + "/" + cameraFileName);
        } else if (requestCode == 2) {
            showPostInfo();
            loadPostInfo();
        } else if (requestCode == 90 && resultCode == RESULT_OK) {
            resetReplies();
        }
    }

    /** 加一张评论图片并上传 */
    void addReplyPhoto(String path) {
        File file = new File(path);
        // A path with no file behind it is ignored.
        if (!file.exists()) {
            return;
        }
        // Added to photoList before the upload, so submitReply blocks until an id for it arrives.
        replyWidget.photoList.add(path);
        replyWidget.refreshPhotos();
        replyWidget.open();
        RequestParams params = new RequestParams();
        params.addParams("uid", AppPrefs.getInstance().getUdid());
        params.addFile("file", file);
        // Uploaded together with the uid; the callback is given the file's name.
        new ApacheHttpRequest().send(HttpRequest.HttpMethod.POST, ImageUrls.getUrl(this, R.string.comm_up_img_url),
                params, new ImageUploadCallback(this, file.getName()));
    }

    @Override
    public void onBackPressed() {
        // Back closes the more menu first, then the reply input, and only then the page.
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
            moreMenu = null;
            return;
        }
        if (replyWidget.getVisibility() == View.VISIBLE) {
            replyWidget.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    // ---------------------------------------------------------------- 评论项上的操作

    /** 点评论者的名字或头像：他的主页 */
    class AuthorClickListener implements View.OnClickListener {
        final PostItem item;

        AuthorClickListener(PostItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LbbsPostViewActivity.this, PersonalMainActivity.class);
            intent.putExtra("user_id", item.uid);
            startActivity(intent);
        }
    }

    /** 评论菜单的“编辑” */
    class EditReplyMenuListener implements View.OnClickListener {
        final PostItem item;
        final PopupWindow popup;

        EditReplyMenuListener(PostItem item, PopupWindow popup) {
            this.item = item;
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            if (popup != null) {// 楼层操作区没有弹出菜单
                popup.dismiss();
            }
            // selectedReply is the comment that submitEdit and onEditSaved later act on.
            selectedReply = item;
            // The dialog is prefilled with the comment's audio and text.
            createReplyDialog("edit_reply", item.audioId, item.audioLength, item.content)
                    .withHeader("编辑评论").withAction(1, "保存", new EditReplySaveListener(LbbsPostViewActivity.this));
            dialogId = 3;
        }
    }

    /** 评论菜单的“删除” */
    class DeleteReplyMenuListener implements View.OnClickListener {
        /**
         * The outer activity is kept as a field to serve as the confirm dialog's Context.
         */
        final LbbsPostViewActivity activity = LbbsPostViewActivity.this;
        final PostItem item;
        final PopupWindow popup;

        DeleteReplyMenuListener(PostItem item, PopupWindow popup) {
            this.item = item;
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            if (popup != null) {// 楼层操作区没有弹出菜单
                popup.dismiss();
            }
            // Set before the confirm dialog, so a confirmed delete targets this item.
            selectedReply = item;
            new AlertDialog.Builder(activity).setTitle("确定删除该评论吗？")
                    .setPositiveButton("删除", new DeleteReplyConfirmListener(this))
                    .setNegativeButton("取消", null).create().show();
        }
    }
}
