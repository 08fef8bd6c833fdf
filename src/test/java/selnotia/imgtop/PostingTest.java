/*
 * Runs three post-writing screens end to end under Robolectric and checks what reaches the server.
 * setUp starts an AppServer through TestServer and seeds a device row whose udid and safe_md5
 * match the values put into AppPrefs, so the screens act as a logged-in user. Each test then
 * clicks real views, answers the activities and dialogs the screens open, and reads the server
 * store's "posts" table. newest() takes the last row of that table as the post just written.
 * Helpers open screens and wait for a session id, answer the photo picker, find views by their
 * text, and force a layout so list and grid children exist.
 */
package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnotia.imgtop.TestServer.texts;
import static selnotia.imgtop.TestServer.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.activity.PicPostActivity;
import com.eltevio.dgc.activity.PostedNewActivity;
import com.eltevio.dgc.activity.SectionMainActivity;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.util.DbProvider;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.google.gson.Gson;
import com.ixmerel.tools.activity.AddPhotosActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selnotia.lbbs.LbbsNewPostActivity;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.widget.MyAlertDialog;
import server.AppServer;

/** Writing a new post (LbbsNewPostActivity, 发帖 PostedNewActivity, the picture post PicPostActivity) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostingTest {

    /**
     * Assigned anew in setUp for each test and stopped in tearDown; store() exposes the tables the
     * tests seed and inspect.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The udid and safe_md5 here must equal the two prefs set below; Map.of is immutable, so
        // its entries are wrapped in a HashMap before being added as a row.
        server.store().table("devices").add(new HashMap<>(Map.of("udid", "9001", "safe_md5", "m-9001", "user", true)));
        AppPrefs.getInstance().setUdid("9001");// logged in as 小李
        AppPrefs.getInstance().setSafeMd5("m-9001");
        // A non-empty user name is the logged-in case; postingLoggedOutOffersTheLoginScreen blanks
        // it to reach the login prompt.
        AppPrefs.getInstance().setUserName("小李");
        TestServer.warmUpNativeGraphics(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test body throws, so the server is stopped after failing
        // tests too.
        server.stop();
    }

    /**
     * setClassName points the intent at the given class in the app package, and setup() drives the
     * activity through create, start and resume. The method then blocks in waitUntil until
     * AppPrefs holds a session id, so the test's first click doesn't run before the screen has
     * one.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent.setClassName("selnotia.imgtop", type.getName())).setup().get();
        waitUntil(() -> AppPrefs.getInstance().getSid() != null);// the screen's session
        return activity;
    }

    private LbbsNewPostActivity openNewPost() throws InterruptedException {
        // "11" and "本地生活" come back as the stored kind_id and bbs_kind, and they make up the title
        // "本地生活>>发表话题" that the first test checks.
        return open(LbbsNewPostActivity.class, new Intent().putExtra("kind_id", "11").putExtra("kind", "本地生活"));
    }

    /**
     * Reads the last row of the posts table; on an empty table posts.get(-1) throws
     * IndexOutOfBoundsException instead of returning null.
     */
    private Map<String, Object> newest() {
        List<Map<String, Object>> posts = server.store().table("posts");
        return posts.get(posts.size() - 1);
    }

    /**
     * Taken before and after a refused post to prove that no row was added.
     */
    private int postCount() {
        return server.store().table("posts").size();
    }

    /** A picture file, as the gallery gives it. */
    private static String picture(String name) throws Exception {
        // Writes a 60×40 all-black RGB PNG to the cache dir. The same name always gives the same
        // path and overwrites the file, and the width 60 is what the img_wh check later expects.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    /** The photo picker the screen opened answers with a picture. */
    private static void pick(Activity activity, String path) {
        // Consumes the next activity started for a result, asserts that it is AddPhotosActivity,
        // and answers RESULT_OK with the path in "chosen_photo_data". Call it exactly once per
        // add-cell click, in order, or it will pick up the wrong queued intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddPhotosActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("chosen_photo_data", path));
    }

    /** The post page opened after posting, with the new post on it. */
    private static List<String> opened(Activity screen, String postId) throws InterruptedException {
        // Consumes the next started activity, which must be the post view for postId. It builds
        // that page, waits until post_content shows text, then builds row 0 straight from the
        // adapter without a layout and returns its texts.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(LbbsPostViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(postId, intent.getStringExtra("post_id"));
        LbbsPostViewActivity page = Robolectric.buildActivity(LbbsPostViewActivity.class, intent).setup().get();
        ListView list = (ListView) page.findViewById(R.id.post_list);
        waitUntil(() -> texts(page.findViewById(R.id.post_content)).size() > 0);
        return texts(list.getAdapter().getView(0, null, list));
    }

    /**
     * Searches the whole dialog window, not just the button bar, so a title or message with the
     * same text would match first.
     */
    private static View button(MyAlertDialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first, parent before children: it returns the first TextView (Buttons and EditTexts
     * included, as subclasses) whose text equals the given text exactly. It returns null when
     * nothing matches, so a caller's performClick would then throw NullPointerException.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void layout(View view) {
        // Idling the main looper first runs posted work such as adapter updates, so the following
        // layout sees the current items.
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 480×800 measure and layout makes a ListView or GridView create its child views;
        // without it getChildAt returns null.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void aNewPostWithEmojiPictureAndAnonymousIsStoredAndOpens() throws Exception {
        LbbsNewPostActivity screen = openNewPost();
        assertEquals("本地生活>>发表话题", ((TextView) screen.findViewById(R.id.inner_title)).getText().toString());
        ((EditText) screen.findViewById(R.id.subject)).setText("新开的面包店");
        EditText text = (EditText) screen.findViewById(R.id.text);
        text.setText("味道不错");
        // Putting the cursor after the four typed characters makes the emoji code land at the end,
        // giving e.g. "味道不错[f3]" for the regex below.
        text.setSelection(4);
        find(screen.findViewById(R.id.emoji_input), "表情").performClick();
        // The emoji panel is shown in a popup window; child 0 of its first row is the first emoji.
        ViewGroup emojis = (ViewGroup) shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) emojis.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(text.getText().toString().matches("味道不错\\[f\\d+\\]"));

        screen.findViewById(R.id.img_upload).performClick();// a picture through the composer's upload dialog
        MyAlertDialog upload = (MyAlertDialog) ShadowDialog.getLatestDialog();
        button(upload, "选择图片").performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        // The gallery is answered with a file Uri, not with the picker's "chosen_photo_data" extra
        // that pick() uses.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(new File(picture("bread")))));
        button(upload, "上传").performClick();
        // The upload finishes off the main thread and then inserts an "[img:" marker into the
        // body, so the test waits for it.
        waitUntil(() -> text.getText().toString().contains("[img:"));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.nm_status).getVisibility());
        // The anonymous toggle is visible for this user; clicking it once makes the stored post
        // carry user_name "匿名" and nm_post true.
        screen.findViewById(R.id.nm_status).performClick();
        screen.findViewById(R.id.new_post_btn).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("发表成功！", ShadowToast.getTextOfLatestToast());
        Map<String, Object> post = newest();
        // List.of rejects null elements, so a missing field fails here with NullPointerException
        // rather than an unequal list.
        assertEquals(List.of("新开的面包店", "11", "本地生活", "9001", "匿名", true), List.of(post.get("subject"), post.get("kind_id"),
                post.get("bbs_kind"), post.get("uid"), post.get("user_name"), post.get("nm_post")));
        // The stored content keeps the emoji code but not the "[img:" marker; the picture is sent
        // in img_list instead, with one entry.
        assertTrue(post.get("content").toString().trim().matches("味道不错\\[f\\d+\\]"));
        assertEquals(1, ((List<?>) post.get("img_list")).size());
        List<String> page = opened(screen, (String) post.get("post_id"));
        assertTrue(page.contains("新开的面包店") && !page.contains("null"));// no address kept: no place
    }

    @Test
    public void theUploadBoxKeepsThePictureWhenTheCropIsCancelledAndTellsAFailedUploadFromTheLastGoodOne() throws Exception {
        LbbsNewPostActivity screen = openNewPost();
        EditText text = (EditText) screen.findViewById(R.id.text);
        screen.findViewById(R.id.img_upload).performClick();
        MyAlertDialog upload = (MyAlertDialog) ShadowDialog.getLatestDialog();
        // Two rounds on the same dialog: the first upload must report success; the route then
        // replaced at the end of the round makes the second upload report failure.
        for (String answer : new String[]{"图片上传成功", "图片上传失败！"}) {
            button(upload, "选择图片").performClick();
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(android.net.Uri.fromFile(new File(picture("bread")))));
            // Tapping the preview starts the crop; answering it RESULT_CANCELED must leave the
            // chosen picture in the box so that "上传" still sends it.
            upload.findViewById(R.id.show_img).performClick();// the crop, then cancelled
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            upload.findViewById(R.id.small_radio).performClick();
            button(upload, "上传").performClick();
            // String.valueOf turns a null latest toast into "null", so the poll keeps waiting
            // instead of throwing.
            waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(answer));
            server.route("comm_up_img", r -> "");// the next upload gets no answer it can read
        }
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
        // the number of markers: "a[img:x]" gives ["a", "x]"], which is one marker. Only the
        // successful round may have added one.
        assertEquals(1, text.getText().toString().split("\\[img:", -1).length - 1);
    }

    @Test
    public void leavingKeepsADraftWithTheVoiceAndItComesBackUntilPosted() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        LbbsNewPostActivity screen = openNewPost();
        ((EditText) screen.findViewById(R.id.subject)).setText("草稿的标题");
        ((EditText) screen.findViewById(R.id.text)).setText("草稿的内容");
        View record = screen.findViewById(R.id.send_audio);
        // ACTION_DOWN on send_audio starts recording; the recorder field is private, so reflection
        // reads its output path.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        java.lang.reflect.Field recorder = selnotia.widget.AudioRecordLayout.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        String path = ((selnotia.audio.AudioRecorder) recorder.get(screen.findViewById(R.id.audio_record))).outputPath;
        java.nio.file.Files.write(java.nio.file.Paths.get(path), "#!AMR\n0123456789".getBytes());// what the recorder wrote
        // Real time passes between down and up so the recording is over a second long; the post
        // later needs audio_len of at least 1000.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The up event carries eventTime 1100, the same span as the sleep above.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 5, 5, 0));
        waitUntil(() -> screen.findViewById(R.id.audio_play_area).getVisibility() == View.VISIBLE);
        assertEquals("草稿的内容", ((EditText) screen.findViewById(R.id.text)).getText().toString());// the typed text stays
        ((EditText) screen.findViewById(R.id.text)).setText("草稿的内容");

        screen.findViewById(R.id.inner_ret_btn).performClick();// back: keep a draft?
        MyAlertDialog ask = (MyAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("确定离开吗？"));
        // "继续编辑" closes the dialog and the screen stays open; back a second time then offers "保存",
        // which finishes it.
        button(ask, "继续编辑").performClick();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        button((MyAlertDialog) ShadowDialog.getLatestDialog(), "保存").performClick();
        assertTrue(screen.isFinishing());

        // A new screen for the same channel brings back the saved subject, body and voice clip.
        LbbsNewPostActivity again = openNewPost();
        assertEquals("草稿的标题", ((EditText) again.findViewById(R.id.subject)).getText().toString());
        assertEquals("草稿的内容", ((EditText) again.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.audio_play_area).getVisibility());
        // Posting straight from the restored draft sends the voice clip along with it.
        again.findViewById(R.id.new_post_btn).performClick();
        waitUntil(again::isFinishing);
        assertNotNull(newest().get("audio_id"));
        assertTrue(((Number) newest().get("audio_len")).longValue() >= 1000);
        assertEquals("草稿的内容", newest().get("content"));

        LbbsNewPostActivity third = openNewPost();// posted: the draft is gone
        assertEquals("", ((EditText) third.findViewById(R.id.subject)).getText().toString());
        assertEquals(View.GONE, third.findViewById(R.id.audio_play_area).getVisibility());
        ((EditText) third.findViewById(R.id.subject)).setText("不要了");
        third.onBackPressed();
        // "离开" finishes the screen without saving, so the following open starts empty.
        button((MyAlertDialog) ShadowDialog.getLatestDialog(), "离开").performClick();
        assertTrue(third.isFinishing());
        assertEquals("", ((EditText) openNewPost().findViewById(R.id.subject)).getText().toString());
    }

    @Test
    public void postingLoggedOutOffersTheLoginScreen() throws Exception {
        // An empty user name makes the screen open with the login prompt.
        AppPrefs.getInstance().setUserName("");
        LbbsNewPostActivity screen = openNewPost();
        MyAlertDialog ask = (MyAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("请先登录帐号"));
        button(ask, "确定").performClick();
        assertEquals("selnotia.basic.UserLoginActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ((EditText) screen.findViewById(R.id.subject)).setText("还没登录");
        ((EditText) screen.findViewById(R.id.text)).setText("发不出去");
        int before = postCount();
        // Posting while logged out asks again; "取消" finishes the screen instead of sending.
        screen.findViewById(R.id.new_post_btn).performClick();
        button((MyAlertDialog) ShadowDialog.getLatestDialog(), "取消").performClick();
        assertTrue(screen.isFinishing());
        // The real sleep and then idling the looper give any request that was started time to
        // reach the store before the count is compared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, postCount());
    }

    @Test
    public void anEmptyPostIsRefusedByTheScreenAndByTheServer() throws Exception {
        LbbsNewPostActivity screen = openNewPost();
        ((EditText) screen.findViewById(R.id.subject)).setText(" 短");
        screen.findViewById(R.id.new_post_btn).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("话题格式错误"));
        ((EditText) screen.findViewById(R.id.subject)).setText("够长的标题");
        screen.findViewById(R.id.new_post_btn).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("话题内容不能为空"));

        int before = postCount();
        // A followed channel saved in the user's local db is what fills PostedNewActivity's
        // channel list; item 0 is then chosen.
        DbProvider.getUserDb(screen, "9001").save(new Gson().fromJson("{\"id\":\"12\",\"title\":\"美食\"}", PindaoInfo.class));
        PostedNewActivity posted = open(PostedNewActivity.class, new Intent().putExtra("flag", "post_page"));
        ListView channels = (ListView) posted.findViewById(R.id.posted_pindao_list);
        layout(channels);
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        ((EditText) posted.findViewById(R.id.posted_content)).setText("没有标题");
        posted.findViewById(R.id.inner_op_btn).performClick();
        // These refusals come from the server and are shown as toasts with its reason; the screen
        // stays open and no row is added.
        waitUntil(() -> "发表失败！原因：标题不能为空".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) posted.findViewById(R.id.posted_subject)).setText("只有标题");
        ((EditText) posted.findViewById(R.id.posted_content)).setText(" ");
        posted.findViewById(R.id.inner_op_btn).performClick();
        waitUntil(() -> "发表失败！原因：内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, postCount());
        assertFalse(posted.isFinishing());
    }

    @Test
    public void postedNewSendsPicturesToAFollowedChannelAndTheListsShowIt() throws Exception {
        // Two followed channels, so the list shows them as rows 0 and 1 and the test can pick the
        // second.
        var db = DbProvider.getUserDb(RuntimeEnvironment.getApplication(), "9001");// the channels 小李 follows
        db.save(new Gson().fromJson("{\"id\":\"11\",\"title\":\"本地生活\",\"desc\":\"身边的新鲜事\"}", PindaoInfo.class));
        db.save(new Gson().fromJson("{\"id\":\"12\",\"title\":\"美食\",\"desc\":\"吃在本地\"}", PindaoInfo.class));
        PostedNewActivity screen = open(PostedNewActivity.class, new Intent().putExtra("flag", "post_page"));
        GridView grid = (GridView) screen.findViewById(R.id.posted_images);
        for (String name : new String[]{"a", "b", "c"}) {
            // The add cell is always the last grid item, so getCount() - 1 finds it after each
            // pick.
            grid.performItemClick(null, grid.getCount() - 1, 0);// the add cell
            pick(screen, picture(name));
        }
        // Three pictures plus the add cell.
        assertEquals(4, grid.getCount());
        // uploadedImages is static and is filled as each upload finishes; removing one must wait
        // until all three are done.
        waitUntil(() -> PostedNewActivity.uploadedImages.size() == 3);
        layout(grid);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.gridview_imgbtn).getVisibility());
        // Removing b at position 1 leaves a, c and the add cell.
        grid.getChildAt(1).findViewById(R.id.gridview_imgbtn).performClick();// remove b
        assertEquals(3, grid.getCount());

        ListView channels = (ListView) screen.findViewById(R.id.posted_pindao_list);
        layout(channels);
        assertEquals(List.of("美食", "吃在本地"), texts(channels.getChildAt(1)));
        // Choosing row 1 sets the target label to "发到：美食" and makes "12" the stored kind_id.
        channels.performItemClick(channels.getChildAt(1), 1, 1);
        assertEquals("发到：美食", ((TextView) screen.findViewById(R.id.posted_pindao)).getText().toString());
        ((EditText) screen.findViewById(R.id.posted_subject)).setText("两张菜的照片");
        ((EditText) screen.findViewById(R.id.posted_content)).setText("红烧肉和青菜");
        screen.findViewById(R.id.inner_op_btn).performClick();
        waitUntil(screen::isFinishing);

        Map<String, Object> post = newest();
        assertEquals(List.of("两张菜的照片", "红烧肉和青菜", "12", "美食", "小李"), List.of(post.get("subject"),
                post.get("content").toString().trim(), post.get("kind_id"), post.get("bbs_kind"), post.get("user_name")));
        List<?> images = (List<?>) post.get("img_list");
        assertEquals(2, images.size());
        // img_wh is keyed by "w" plus an image id and holds the width as a string, here 60 from
        // picture().
        assertEquals("60", ((Map<?, ?>) post.get("img_wh")).get("w" + images.get(0)));
        assertTrue(opened(screen, (String) post.get("post_id")).contains("两张菜的照片"));

        SectionMainActivity channel = Robolectric.buildActivity(SectionMainActivity.class,
                new Intent().putExtra("kind_id", "12").putExtra("kind_name", "美食")).setup().get();
        ListView list = (ListView) channel.findViewById(R.id.x_multi_list_view);
        waitUntil(() -> list.getAdapter().getCount() > 2);
        assertEquals("两张菜的照片", ((com.eltevio.dgc.entity.api.PostsSimpleInfo) list.getAdapter().getItem(1)).getSubject());
        // Reads the newest-posts listing directly over HTTP from the host in shop_service_host to
        // check the new post's place in the order.
        String latest = new String(new URL(channel.getString(R.string.shop_service_host) + "new_posts_action2").openStream().readAllBytes(),
                StandardCharsets.UTF_8);
        assertTrue(latest.indexOf("两张菜的照片") < latest.indexOf("周末去哪儿玩"));// 最新回复: first
    }

    @Test
    public void thePicturePostUploadsPreviewsRemovesAndPostsToTheChannel() throws Exception {
        PicPostActivity screen = open(PicPostActivity.class, new Intent().putExtra("kind_id", "11").putExtra("activity_action", 2));
        GridView grid = (GridView) screen.findViewById(R.id.pic_post_grid);
        layout(grid);
        // In an empty grid, position 0 is the add cell.
        grid.getChildAt(0).findViewById(R.id.iv).performClick();// the add cell
        pick(screen, picture("park"));
        // The grid is laid out again on each poll so the cell's status text is read from a current
        // view.
        waitUntil(() -> {
            layout(grid);
            return "上传成功".equals(((TextView) grid.getChildAt(0).findViewById(R.id.tv)).getText().toString());
        });
        // After the success text is shown, 1300 ms of looper time hides it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        layout(grid);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.tv).getVisibility());

        // Tapping a cell that already has a picture opens a preview dialog instead of the picker.
        grid.getChildAt(0).findViewById(R.id.iv).performClick();// preview
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        grid.getChildAt(1).findViewById(R.id.iv).performClick();
        pick(screen, picture("lake"));
        layout(grid);
        // Removing the lake leaves the park picture and the add cell, two items.
        grid.getChildAt(1).findViewById(R.id.del_iv).performClick();// remove the lake
        assertEquals(2, grid.getAdapter().getCount());

        ((EditText) screen.findViewById(R.id.pic_post_text)).setText("公园里的花开了，周末去看看吧，人不多，停车也方便");
        screen.findViewById(R.id.inner_op_btn).performClick();
        waitUntil(screen::isFinishing);
        Map<String, Object> post = newest();
        assertEquals(List.of("公园里的花开了，周末去看看吧，人不多，停车也方便", "11"), List.of(post.get("content").toString().trim(), post.get("kind_id")));
        // The subject is the first 20 characters of the body: 公园里的花开了 (7), the comma (8), 周末去看看吧
        // (14), comma (15), 人不多 (18), comma (19), 停 (20).
        assertEquals("公园里的花开了，周末去看看吧，人不多，停", post.get("subject"));
        assertEquals(1, ((List<?>) post.get("img_list")).size());
        opened(screen, (String) post.get("post_id"));
    }

    @Test
    public void nineIsTheLimitOfPictures() throws Exception {
        PicPostActivity pic = open(PicPostActivity.class, new Intent().putExtra("kind_id", "11").putExtra("activity_action", 2));
        GridView picGrid = (GridView) pic.findViewById(R.id.pic_post_grid);
        for (int i = 0; i < 9; i++) {
            // After i pictures, position i is the add cell; getView builds it directly, without a
            // layout.
            picGrid.getAdapter().getView(i, null, picGrid).findViewById(R.id.iv).performClick();
            pick(pic, picture("p" + i));
        }
        // With nine pictures the tenth cell stays in the adapter but hides its add button.
        View addCell = picGrid.getAdapter().getView(9, null, picGrid);
        assertEquals(View.GONE, addCell.findViewById(R.id.iv).getVisibility());
        // Passing that cell as convertView for position 0 must show the button again, so a
        // recycled view doesn't keep the hidden state.
        assertEquals(View.VISIBLE, picGrid.getAdapter().getView(0, addCell, picGrid).findViewById(R.id.iv).getVisibility());// the cell recycled for a picture

        PostedNewActivity posted = open(PostedNewActivity.class, new Intent().putExtra("flag", "post_page"));
        GridView grid = (GridView) posted.findViewById(R.id.posted_images);
        for (int i = 0; i < 9; i++) {
            grid.performItemClick(null, grid.getCount() - 1, 0);
            pick(posted, picture("q" + i));
        }
        assertEquals(9, grid.getCount());// nine pictures, no add cell
        // Position 8 now holds a picture, so tapping it must not start the picker.
        grid.performItemClick(null, 8, 0);
        assertNull(shadowOf(posted).getNextStartedActivityForResult());
        waitUntil(() -> PostedNewActivity.uploadedImages.size() == 9);
        layout(grid);
        // Removing the last picture and then the first gives 7 pictures plus a restored add cell;
        // the add cell is the item with an empty origin path.
        grid.getChildAt(8).findViewById(R.id.gridview_imgbtn).performClick();
        layout(grid);
        grid.getChildAt(0).findViewById(R.id.gridview_imgbtn).performClick();
        assertEquals(8, grid.getCount());// seven pictures and one add cell
        assertEquals("", ((com.ixmerel.tools.entity.ImageItem) grid.getAdapter().getItem(7)).getOrigin_path());
        assertFalse(((com.ixmerel.tools.entity.ImageItem) grid.getAdapter().getItem(6)).getOrigin_path().isEmpty());
    }
}
