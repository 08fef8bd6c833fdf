/*
 * Tests editing a forum post end to end against the test server. LbbsPostViewActivity starts
 * LbbsPostEditActivity with the post's fields as extras, the edit screen saves to the server, and
 * the page shows the change once brought back to the front. setUp registers the device as user
 * u-test and copies seeded post 502 into a post 509 owned by u-test, without its voice. Results
 * are checked both on screen and in the server's posts table, read through post().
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

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.util.prefs.AppPrefs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selnotia.lbbs.LbbsPostEditActivity;
import selnotia.lbbs.LbbsPostViewActivity;
import server.AppServer;
import server.Posts;

/** Editing one's post (LbbsPostEditActivity), opened from the post page, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PostEditTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.registerDevice(server, "u-test");// logged in as the user u-test
        AppPrefs.getInstance().setUserName("测试者");
        // A copy, so post 502 itself stays as seeded while 509 gets its own id, owner, subject and
        // text.
        Map<String, Object> mine = new LinkedHashMap<>(post("502"));
        mine.put("post_id", "509");
        mine.put("uid", "u-test");
        mine.put("user_name", "测试者");
        mine.put("subject", "我的帖子");
        mine.put("content", "原来的内容");
        // Without audio fields the post starts with no voice; the voice test relies on the edit
        // screen opening with the player hidden.
        mine.remove("audio_id");
        mine.remove("audio_len");
        server.store().table("posts").add(mine);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Map<String, Object> post(String id) {
        return Posts.post(server.store(), id);
    }

    /** Starts the post page as the lists start it and waits for the post. */
    private ActivityController<LbbsPostViewActivity> openPage(String postId) throws InterruptedException {
        // The page is addressed by class name within the app package, which is how the list
        // screens start it.
        Intent intent = new Intent().setClassName("selnotia.imgtop", LbbsPostViewActivity.class.getName()).putExtra("post_id", postId);
        ActivityController<LbbsPostViewActivity> page = Robolectric.buildActivity(LbbsPostViewActivity.class, intent).setup();
        // Both the support count and the post content come from the server; once both are filled
        // the page has loaded the post.
        waitUntil(() -> !((TextView) page.get().findViewById(R.id.post_support_num)).getText().toString().isEmpty()
                && texts(page.get().findViewById(R.id.post_content)).size() > 0);
        return page;
    }

    private static List<String> header(LbbsPostViewActivity page) {
        ListView list = (ListView) page.findViewById(R.id.post_list);
        // The header is row 0 of the post list, built here through the adapter so its texts can be
        // read without layout.
        return texts(list.getAdapter().getView(0, null, list));
    }

    /** Starts the edit screen with the intent the page started. */
    private static LbbsPostEditActivity openEdit(Intent intent) {
        assertEquals(LbbsPostEditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LbbsPostEditActivity.class, intent).setup().get();
    }

    private static EditText subject(LbbsPostEditActivity edit) {
        return (EditText) edit.findViewById(R.id.subject);
    }

    private static EditText text(LbbsPostEditActivity edit) {
        return (EditText) edit.findViewById(R.id.text);
    }

    /** The page comes back to the front after the edit screen closed. */
    private static void comeBack(ActivityController<LbbsPostViewActivity> page) {
        // The full cycle a page goes through when another screen closes over it, so whatever the
        // page reloads on its return runs.
        page.pause().stop().restart().start().resume();
    }

    @Test
    public void theAuthorEditsThePostAndThePageShowsTheChange() throws Exception {
        ActivityController<LbbsPostViewActivity> page = openPage("509");
        // The owner bar shows because the post's uid matches the registered user u-test.
        assertEquals(View.VISIBLE, page.get().findViewById(R.id.post_owner_bar).getVisibility());
        page.get().findViewById(R.id.post_edit).performClick();
        LbbsPostEditActivity edit = openEdit(shadowOf(page.get()).getNextStartedActivity());
        assertEquals("我的帖子", subject(edit).getText().toString());
        assertEquals("原来的内容", text(edit).getText().toString());

        subject(edit).setText("改过的帖子");
        text(edit).requestFocus();
        text(edit).setText("改过的内容");
        edit.findViewById(R.id.new_post_btn).performClick();
        // Finishing is the success signal: on failure the screen stays open and shows the reason
        // instead.
        waitUntil(edit::isFinishing);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("改过的帖子", post("509").get("subject"));
        assertEquals("改过的内容", post("509").get("content"));

        comeBack(page);
        waitUntil(() -> header(page.get()).contains("改过的帖子"));
        assertTrue(header(page.get()).contains("改过的内容"));
    }

    @Test
    public void theManageButtonAndTheMoreMenuOpenTheEditScreenWithThePost() throws Exception {
        LbbsPostViewActivity page = openPage("509").get();
        page.findViewById(R.id.post_manage).performClick();
        AlertDialog manage = (AlertDialog) ShadowDialog.getLatestDialog();
        manage.getButton(AlertDialog.BUTTON_POSITIVE).performClick();// 编辑
        // Runs the posted work, so the started intent is recorded before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(List.of("509", "我的帖子", "原来的内容", "u-test"), List.of(intent.getStringExtra("post_id"),
                intent.getStringExtra("subject"), intent.getStringExtra("content"), intent.getStringExtra("uid")));
        // The edit screen's title is the post subject followed by >>编辑话题.
        assertEquals("我的帖子>>编辑话题", ((TextView) openEdit(intent).findViewById(R.id.inner_title)).getText().toString());

        page.findViewById(R.id.post_title_more).performClick();
        View menu = shadowOf(page.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_edit).getVisibility());
        menu.findViewById(R.id.menu_edit).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // The more-menu starts the edit screen for a result with request code 89; the owner bar
        // starts it without one.
        assertEquals(89, started.requestCode);
        LbbsPostEditActivity edit = openEdit(started.intent);
        assertEquals("原来的内容", text(edit).getText().toString());
    }

    @Test
    public void aPictureAddedInTheEditIsUploadedAndJoinsThePost() throws Exception {
        ActivityController<LbbsPostViewActivity> page = openPage("509");
        page.get().findViewById(R.id.post_edit).performClick();
        LbbsPostEditActivity edit = openEdit(shadowOf(page.get()).getNextStartedActivity());
        edit.findViewById(R.id.img_upload).performClick();
        selnotia.widget.MyAlertDialog upload = (selnotia.widget.MyAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(upload.isShowing());
        find(upload.getWindow().getDecorView(), "选择图片").performClick();
        // The first dialog offers choosing a picture, the second the album, which sends
        // ACTION_GET_CONTENT.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        java.io.File file = new java.io.File(edit.getCacheDir(), "picked.png");
        // A 40 by 30 black PNG written with the JVM's ImageIO into the edit screen's cache dir.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        shadowOf(edit).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        find(upload.getWindow().getDecorView(), "上传").performClick();
        // An [img: marker appears in the text once the upload has finished.
        waitUntil(() -> text(edit).getText().toString().contains("[img:"));
        assertFalse(upload.isShowing());

        edit.findViewById(R.id.new_post_btn).performClick();
        waitUntil(edit::isFinishing);
        List<?> images = (List<?>) post("509").get("img_list");
        assertEquals(1, images.size());
        // The saved content has no marker left: the image goes into img_list and the text keeps
        // only the original words.
        assertEquals("原来的内容", post("509").get("content").toString().trim());
        comeBack(page);
        waitUntil(() -> ((ViewGroup) page.get().findViewById(R.id.post_images)).getChildCount() == 1);
    }

    @Test
    public void aNewVoiceIsRecordedInTheEditAndClearingRemovesIt() throws Exception {
        // Marks external storage as mounted so the recorder is allowed to write its file.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ActivityController<LbbsPostViewActivity> page = openPage("509");
        page.get().findViewById(R.id.post_edit).performClick();
        LbbsPostEditActivity edit = openEdit(shadowOf(page.get()).getNextStartedActivity());
        assertEquals(View.GONE, edit.findViewById(R.id.audio_play_area).getVisibility());
        assertEquals("原来的内容", text(edit).getText().toString());
        View record = edit.findViewById(R.id.send_audio);
        // Pressing the record button starts a recording; its output path is then read from the
        // recorder through reflection.
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        java.lang.reflect.Field recorder = selnotia.widget.AudioRecordLayout.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        String path = ((selnotia.audio.AudioRecorder) recorder.get(edit.findViewById(R.id.audio_record))).outputPath;
        java.nio.file.Files.write(java.nio.file.Paths.get(path), "#!AMR\n0123456789".getBytes());// what the recorder wrote
        // Real time passes so that the recording lasts over a second; the saved audio_len must be
        // at least 1000 later.
        Thread.sleep(1100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));// the wave starts
        // Releasing the button ends and keeps the recording, which shows the play area.
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1100, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        waitUntil(() -> edit.findViewById(R.id.audio_play_area).getVisibility() == View.VISIBLE);
        assertEquals("保存语音成功.", ShadowToast.getTextOfLatestToast());
        text(edit).setText("听听这个");
        edit.findViewById(R.id.new_post_btn).performClick();
        waitUntil(edit::isFinishing);
        assertNotNull(post("509").get("audio_id"));
        assertTrue(((Number) post("509").get("audio_len")).longValue() >= 1000);
        comeBack(page);
        waitUntil(() -> page.get().findViewById(R.id.post_audio).getVisibility() == View.VISIBLE);

        page.get().findViewById(R.id.post_edit).performClick();
        LbbsPostEditActivity again = openEdit(shadowOf(page.get()).getNextStartedActivity());
        assertEquals(View.VISIBLE, again.findViewById(R.id.audio_play_area).getVisibility());
        again.findViewById(R.id.del).performClick();// 清空: the text and the voice
        assertEquals(View.GONE, again.findViewById(R.id.audio_play_area).getVisibility());
        assertEquals("", text(again).getText().toString());
        text(again).setText("只有文字了");
        again.findViewById(R.id.new_post_btn).performClick();
        waitUntil(again::isFinishing);
        // Clearing removed the voice, so the saved post has no audio_id.
        assertNull(post("509").get("audio_id"));
        assertEquals("只有文字了", post("509").get("content"));
        comeBack(page);
        waitUntil(() -> page.get().findViewById(R.id.post_audio).getVisibility() == View.GONE);
    }

    @Test
    public void aShortSubjectOrTextIsRefusedOnTheScreen() throws Exception {
        LbbsPostViewActivity page = openPage("509").get();
        page.findViewById(R.id.post_edit).performClick();
        LbbsPostEditActivity edit = openEdit(shadowOf(page).getNextStartedActivity());
        // A blank subject is refused on the screen; later a one-character text is refused too.
        // Neither reaches the server.
        subject(edit).setText(" ");
        edit.findViewById(R.id.new_post_btn).performClick();
        assertEquals("标题格式错误", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        subject(edit).setText("好标题");
        text(edit).setText("短");
        edit.findViewById(R.id.new_post_btn).performClick();
        assertEquals("文字内容不能为空", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(edit.isFinishing());
        // Sleeping and idling lets any stray background save land before checking that the subject
        // is unchanged.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("我的帖子", post("509").get("subject"));
    }

    @Test
    public void whoIsNotTheAuthorGetsNoEditEntryAndTheServerRefuses() throws Exception {
        LbbsPostViewActivity page = openPage("501").get();// 小李's post
        assertEquals(View.GONE, page.findViewById(R.id.post_owner_bar).getVisibility());
        page.findViewById(R.id.post_title_more).performClick();
        View menu = shadowOf(page.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.menu_edit).getVisibility());

        // Built by hand, as the page would build it, since the page offers no edit entry for
        // another user's post.
        Intent intent = new Intent().putExtra("post_id", "501").putExtra("subject", "周末去哪儿玩").putExtra("content", "求推荐周边好去处")
                .putExtra("uid", "9001").setClassName("selnotia.imgtop", LbbsPostEditActivity.class.getName());
        LbbsPostEditActivity edit = openEdit(intent);
        subject(edit).setText("被别人改了");
        edit.findViewById(R.id.new_post_btn).performClick();
        TextView why = (TextView) edit.findViewById(R.id.ret_info);
        waitUntil(() -> why.isShown());
        // The server refuses the save; the screen stays open and shows the reason in ret_info.
        assertEquals("保存失败！原因：只能修改自己的话题", why.getText().toString());
        assertFalse(edit.isFinishing());
        assertEquals("周末去哪儿玩", post("501").get("subject"));
    }

    @Test
    public void aFailedSaveSaysWhyAndIsRetried() throws Exception {
        LbbsPostViewActivity page = openPage("509").get();
        page.findViewById(R.id.post_edit).performClick();
        LbbsPostEditActivity edit = openEdit(shadowOf(page).getNextStartedActivity());
        Map<String, Object> mine = post("509");
        // Removing the row makes the server answer that the post does not exist; the same map is
        // kept to put back.
        server.store().table("posts").remove(mine);
        edit.findViewById(R.id.new_post_btn).performClick();
        TextView why = (TextView) edit.findViewById(R.id.ret_info);
        waitUntil(() -> why.isShown());
        assertEquals("保存失败！原因：帖子不存在", why.getText().toString());

        server.store().table("posts").add(mine);
        // The refresh button sends the save again, which now succeeds and closes the screen.
        edit.findViewById(R.id.refresh).performClick();
        waitUntil(edit::isFinishing);
        // The server sets edit_time on the same map object that was put back, so it can be read
        // here directly.
        assertNotNull(mine.get("edit_time"));
    }

    @Test
    public void withoutLoginTheEditScreenAsksToLogIn() throws Exception {
        // An empty user name counts as not logged in, so the screen asks to log in before any
        // editing.
        AppPrefs.getInstance().setUserName("");
        Intent intent = new Intent().putExtra("post_id", "509").putExtra("subject", "我的帖子").putExtra("content", "原来的内容")
                .putExtra("uid", "u-test").setClassName("selnotia.imgtop", LbbsPostEditActivity.class.getName());
        LbbsPostEditActivity edit = openEdit(intent);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请先登录帐号", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("selnotia.basic.UserLoginActivity", shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // No edit_time means nothing was saved.
        assertNull(post("509").get("edit_time"));
    }

    private static View find(View view, String text) {
        // Depth-first search for a TextView whose text equals the given string exactly; returns
        // null when none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
