/*
 * Runs the post page under Robolectric against a local AppServer that each test starts fresh and
 * stops afterwards. A test seeds or reads the server's store tables directly, logs in or stays
 * logged out through AppPrefs, and opens the page by intent or from a row of the home hot list. It
 * then taps the page's views and polls until both the drawn rows and the store show the effect.
 * The shared helpers open, openPost, floors, floorRow and header turn the page's asynchronous
 * loading into plain lists of row texts. MediaStoreProvider records the file path the camera flow
 * asks about, so a test can write the photo there.
 */
package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnotia.imgtop.TestServer.findList;
import static selnotia.imgtop.TestServer.texts;
import static selnotia.imgtop.TestServer.waitUntil;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.fragment.HomeFragment;
import com.eltevio.dgc.fragment.posts.HomeHotFragment;
import com.eltevio.dgc.util.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import selnotia.lbbs.LbbsPostViewActivity;
import server.AppServer;
import server.Posts;

/** The post page (LbbsPostViewActivity), opened as the home lists open it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PostPageTest {

    /**
     * Created in setUp and stopped in tearDown, so every test starts from the server's initial
     * tables; tests add, remove and inspect rows through server.store().
     */
    private AppServer server;
    /**
     * Built after the prefs are reset in setUp; only openFromHotList uses it, to reach the hot
     * list and to capture the intent its row starts.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The device id "u-test" is the uid the tests later expect on rows the user creates, and
        // the uid given to addMyPost's post and to seeded floors that count as the user's own.
        TestServer.registerDevice(server, "u-test");
        // Clearing the name before MainActivity is built makes each test start logged out; tests
        // that act as a user call logIn after this.
        AppPrefs.getInstance().setUserName("");// not logged in
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping here lets the next setUp start a new server with fresh tables.
        server.stop();
    }

    /** Logs the test user in, as the login screen leaves it. */
    static void logIn() {
        // Only the stored user name changes; withoutLoginAReplyGoesToTheLoginScreen shows that
        // with the empty name from setUp a reply goes to the login screen instead.
        AppPrefs.getInstance().setUserName("测试者");
    }

    /** Taps the row of the 热点 list that shows the subject and opens the post page with the intent it starts. */
    private LbbsPostViewActivity openFromHotList(String subject) throws InterruptedException {
        // Index 0 of the home activity's fragments is cast to HomeFragment; the hot list lives in
        // one of that fragment's child fragments.
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().getFragments().get(0);
        // If no child is a HomeHotFragment, hot stays null and findList below fails on it; if
        // several are, the last one is kept.
        Fragment hot = null;
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeHotFragment) {
                hot = f;
            }
        }
        ListView list = findList(hot.getView());
        // More than two child views means rows beyond any header and footer have been drawn from
        // the server's answer.
        waitUntil(() -> list.getChildCount() > 2);
        View row = null;
        // Only positions between headers and footers are scanned, and the loop ends at the first
        // row whose texts contain the subject. Each row is built fresh with a null convertView, so
        // it is a detached copy rather than a visible child.
        for (int i = list.getHeaderViewsCount(); row == null && i < list.getCount() - list.getFooterViewsCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (texts(view).contains(subject)) {
                row = view;
            }
        }
        // The row itself may have no click listener, so the first clickable view inside it is
        // clicked. A subject that no row shows leaves row null, and the click fails.
        clickFirstClickable(row);
        // The row click starts the page through the home activity, so the intent is taken from the
        // home shadow and checked to target LbbsPostViewActivity before open starts it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LbbsPostViewActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /**
     * Clicks the view if it has a listener, else the first direct child that has one, else
     * searches inside the first child that is a ViewGroup. It returns after that single search,
     * whether or not it found a view to click.
     */
    static void clickFirstClickable(View view) {
        if (view.hasOnClickListeners()) {
            view.performClick();
            return;
        }
        // A view with no listener is assumed to be a ViewGroup here; the cast fails for a leaf
        // view.
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).hasOnClickListeners()) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        // Only the first nested group is searched; later sibling groups are not reached.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewGroup) {
                clickFirstClickable(group.getChildAt(i));
                return;
            }
        }
    }

    /** Starts the post page with the intent and waits for the post and its first replies. */
    static LbbsPostViewActivity open(Intent intent) throws InterruptedException {
        // setup() runs create, start and resume, and the page then loads from the server off the
        // main thread, so its views are polled rather than read at once.
        LbbsPostViewActivity page = Robolectric.buildActivity(LbbsPostViewActivity.class, intent).setup().get();
        // All three must hold: the praise count text is filled, the post content shows some text,
        // and the more-replies footer no longer reads "加载中..." (loading), which means the first
        // page of replies is in.
        waitUntil(() -> !((TextView) page.findViewById(R.id.post_support_num)).getText().toString().isEmpty()
                && texts(page.findViewById(R.id.post_content)).size() > 0
                && !texts(page.findViewById(R.id.post_more_replies)).contains("加载中..."));
        return page;
    }

    /**
     * Opens a post by id alone, the same post_id extra the hot list's intent carries; the class
     * name is set under the app package so the intent targets the page in the app under test.
     */
    static LbbsPostViewActivity openPost(String postId) throws InterruptedException {
        Intent intent = new Intent();
        intent.setClassName("selnotia.imgtop", LbbsPostViewActivity.class.getName());
        intent.putExtra("post_id", postId);
        return open(intent);
    }

    /** The texts of each reply row, as the list draws them. */
    static List<String> floors(LbbsPostViewActivity page) {
        // Rows are read through the adapter rather than the list's children, so replies outside
        // the visible area are included.
        ListView list = (ListView) page.findViewById(R.id.post_list);
        List<String> rows = new ArrayList<>();
        // Skipping header positions leaves out the post itself at position 0, which header reads;
        // skipping footers leaves the count equal to the number of replies, for example 2 for the
        // hot-list post.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));// the sub-reply list is set a moment later
            // An exact width of 720 and an unbounded height, followed by layout, give the nested
            // sub-reply list a size so it creates its rows and their texts can be read.
            row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            row.layout(0, 0, 720, row.getMeasuredHeight());
            // Each row's texts are joined with single spaces, so a test can check a floor with
            // contains on one string, such as its layer label "1楼" next to its content.
            rows.add(String.join(" ", texts(row)));
        }
        return rows;
    }

    /** The texts of the post above the replies. */
    static List<String> header(LbbsPostViewActivity page) {
        // Adapter position 0 is the header row holding the post's subject, body, author and
        // counts, built fresh with a null convertView.
        ListView list = (ListView) page.findViewById(R.id.post_list);
        return texts(list.getAdapter().getView(0, null, list));
    }

    /**
     * Looks the post up in the server's store through Posts.post; counts are compared as Long
     * values such as 2L, and a removed post gives null.
     */
    private Map<String, Object> post(String id) {
        return Posts.post(server.store(), id);
    }

    /**
     * Opens the post from a home hot-list row, which shows the page works from that entry point as
     * well as from openPost. The header must show the post and counts, and the floor checks below
     * match the two replies counted in "评论 2".
     */
    @Test
    public void aTapOnTheHotListOpensThePostWithItsReplies() throws Exception {
        LbbsPostViewActivity page = openFromHotList("周六广场义卖活动");
        List<String> header = header(page);
        assertTrue(header.toString(), header.contains("周六广场义卖活动") && header.contains("欢迎大家来参加") && header.contains("小李"));
        assertTrue(header.toString(), header.contains("共1人赞过该帖") && header.contains("评论 2"));
        List<String> floors = floors(page);
        assertEquals(2, floors.size());
        // The first floor carries its layer label "1楼", and the next check finds its sub-reply
        // drawn as "name：text" inside the same row.
        assertTrue(floors.get(0), floors.get(0).contains("老王") && floors.get(0).contains("几点开始？") && floors.get(0).contains("1楼"));
        assertTrue(floors.get(0), floors.get(0).contains("小李：九点"));
        assertTrue(floors.get(1), floors.get(1).contains("我带些旧书去"));
    }

    /** Opens post 501 (an avatar and two photos), waits for its photos and closes it. */
    private static java.lang.ref.WeakReference<LbbsPostViewActivity> openAndClosePostWithPhotos() throws InterruptedException {
        Intent intent = new Intent();
        intent.setClassName("selnotia.imgtop", LbbsPostViewActivity.class.getName());
        // Post 501 has an avatar and two photos, so loading it fills image views that belong to
        // this activity.
        intent.putExtra("post_id", "501");
        org.robolectric.android.controller.ActivityController<LbbsPostViewActivity> controller =
                Robolectric.buildActivity(LbbsPostViewActivity.class, intent).setup();
        // The photo container is looked up once; its children are read again on each poll of the
        // wait.
        ViewGroup photos = (ViewGroup) controller.get().findViewById(R.id.post_images);
        // Both photos must have drawables before closing, so the image loader has delivered
        // bitmaps into this activity's views before the activity is torn down.
        waitUntil(() -> photos.getChildCount() == 2 && ((android.widget.ImageView) photos.getChildAt(0)).getDrawable() != null
                && ((android.widget.ImageView) photos.getChildAt(1)).getDrawable() != null);
        // The full pause, stop and destroy sequence runs onDestroy, which must release whatever
        // the image loading holds on to.
        controller.pause().stop().destroy();
        // Only a weak reference leaves this method; the controller, views and intent are locals,
        // so after return nothing in the test itself keeps the activity reachable.
        return new java.lang.ref.WeakReference<>(controller.get());
    }

    /**
     * Checks that after the activity is destroyed, the image loading it started no longer keeps it
     * from being collected.
     */
    @Test
    public void aClosedPostPageIsNotKeptByTheImagesItShowed() throws Exception {
        java.lang.ref.WeakReference<LbbsPostViewActivity> closed = openAndClosePostWithPhotos();
        // Each poll requests a collection, and the wait ends only once the weak reference is
        // cleared.
        waitUntil(() -> {
            System.gc();
            return closed.get() == null;
        });
    }

    @Test
    public void aTextReplyIsHeldByTheServerShownAndCountedInTheLists() throws Exception {
        logIn();
        LbbsPostViewActivity page = openPost("501");
        // Tapping the input row while logged in shows the reply widget, asserted visible before
        // text is typed into its contentInput field.
        page.findViewById(R.id.post_comment_input).performClick();
        View widget = page.findViewById(R.id.reply_widget);
        assertEquals(View.VISIBLE, widget.getVisibility());
        ((selnotia.lbbs.ReplyInputLayout) widget).contentInput.setText("我也想去");
        page.findViewById(R.id.reply_send_btn).performClick();
        // Post 501 starts with one floor, so a second row means the reply was stored, fetched back
        // and drawn; its layer label becomes "2楼".
        waitUntil(() -> floors(page).size() == 2);
        assertTrue(floors(page).get(1), floors(page).get(1).contains("我也想去") && floors(page).get(1).contains("2楼"));
        // The server stores the count as a Long and has raised it from 1 to 2 on the new reply.
        assertEquals(2L, post("501").get("reply_num"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Praising post 502 and praising again undoes it. The count goes 5 to 6 to 5, both on screen
     * and in the store. The praises table holds one row while the praise stands and none after it
     * is undone.
     */
    @Test
    public void praiseOnThePostCountsAndTogglesBack() throws Exception {
        logIn();
        LbbsPostViewActivity page = openPost("502");
        TextView count = (TextView) page.findViewById(R.id.post_support_num);
        assertEquals("共5人赞过该帖", count.getText().toString());
        page.findViewById(R.id.post_zan_ll).performClick();
        waitUntil(() -> "共6人赞过该帖".equals(count.getText().toString()));
        assertEquals(6L, post("502").get("praise_num"));
        assertEquals(1, server.store().table("praises").size());

        page.findViewById(R.id.post_zan_ll).performClick();
        waitUntil(() -> "共5人赞过该帖".equals(count.getText().toString()));
        assertEquals(5L, post("502").get("praise_num"));
        assertEquals(0, server.store().table("praises").size());
    }

    @Test
    public void favouriteFromTheMoreMenuIsStoredAndRemoved() throws Exception {
        logIn();
        LbbsPostViewActivity page = openPost("502");
        // The more button opens a popup; the application shadow's latest popup window gives its
        // content view to search.
        page.findViewById(R.id.post_title_more).performClick();
        View menu = shadowOf(page.getApplication()).getLatestPopupWindow().getContentView();
        // While the post is not stored as a favourite, the item reads "收藏".
        assertEquals("收藏", ((TextView) menu.findViewById(R.id.menu_collect)).getText().toString());
        menu.findViewById(R.id.menu_collect).performClick();
        // The store first gains one row in acts, and the success toast may come after it, so the
        // two are waited for in turn.
        waitUntil(() -> server.store().table("acts").size() == 1);
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        page.findViewById(R.id.post_title_more).performClick();
        // The popup is looked up again after reopening, and the same item must now read "取消收藏";
        // tapping it removes the acts row.
        menu = shadowOf(page.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("取消收藏", ((TextView) menu.findViewById(R.id.menu_collect)).getText().toString());
        menu.findViewById(R.id.menu_collect).performClick();
        waitUntil(() -> server.store().table("acts").isEmpty());
    }

    /** Adds a post of the test user to the store. */
    private void addMyPost() {
        // Copying post 502 into a new map means the id, uid and subject changes below leave 502
        // itself unchanged. Nested values such as lists stay shared with 502.
        Map<String, Object> mine = new java.util.LinkedHashMap<>(post("502"));
        mine.put("post_id", "509");
        // uid "u-test" matches the registered device, which is what makes the page show the owner
        // bar for this post.
        mine.put("uid", "u-test");
        mine.put("subject", "我的帖子");
        server.store().table("posts").add(mine);
    }

    /**
     * Returns a fresh reply row at index, counted from the first reply, laid out the same way
     * floors lays out rows, so a test can click or inspect views inside it. The row is not
     * attached to the list, and each call builds a new one.
     */
    private View floorRow(LbbsPostViewActivity page, int index) {
        ListView list = (ListView) page.findViewById(R.id.post_list);
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
        // Running the main looper for 100 ms lets the row's sub-reply list be set before it is
        // measured.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 720, row.getMeasuredHeight());
        return row;
    }

    /** Opens the ··· menu of a floor and returns its popup. */
    private View floorMenu(LbbsPostViewActivity page, int index) {
        // The view with id lbbs_post_img is the floor's menu trigger; the popup it opens is read
        // from the application shadow.
        floorRow(page, index).findViewById(R.id.lbbs_post_img).performClick();
        return shadowOf(page.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Finds a view in the dialog's window by its exact text and casts it to a Button; a text that
     * no view shows gives null.
     */
    private static android.widget.Button button(android.app.Dialog dialog, String text) {
        return (android.widget.Button) find(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search returning the first TextView, Buttons included, whose whole text equals
     * the given text exactly; null when none matches.
     */
    private static View find(View view, String text) {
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

    /**
     * Scans a store table and keeps every row whose value under key equals value. Types must
     * match, so reply id "602" as a String finds the sub-replies of that floor, while a missing
     * key yields null and never matches.
     */
    private List<Map<String, Object>> rows(String table, String key, Object value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : server.store().table(table)) {
            if (value.equals(row.get(key))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Post 503 has two floors, shown oldest first by default. One tap on the order control
     * refetches them newest first, so "2楼" moves to the top and the toast names the new order.
     */
    @Test
    public void theOrderTogglesBetweenOldestAndNewestFirst() throws Exception {
        LbbsPostViewActivity page = openPost("503");
        assertTrue(floors(page).get(0).contains("1楼"));
        page.findViewById(R.id.post_reply_order).performClick();
        waitUntil(() -> floors(page).size() == 2 && floors(page).get(0).contains("2楼"));
        assertEquals("最新的评论", ShadowToast.getTextOfLatestToast());
        assertTrue(floors(page).get(1).contains("1楼"));
    }

    @Test
    public void moreRepliesOpenInSubReplyActivityWhichSendsOne() throws Exception {
        logIn();
        LbbsPostViewActivity page = openPost("503");
        // The first floor is reply 602; its menu's more-replies item starts SubReplyActivity for a
        // result, and the intent is taken from the page's shadow.
        floorMenu(page, 0).findViewById(R.id.post_more_reply).performClick();
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(com.eltevio.dgc.activity.SubReplyActivity.class.getName(), intent.getComponent().getClassName());
        // The sub-reply screen is built with that intent, as the system would start it; reply 602
        // begins with one sub-reply.
        com.eltevio.dgc.activity.SubReplyActivity sub = Robolectric.buildActivity(com.eltevio.dgc.activity.SubReplyActivity.class, intent).setup().get();
        ListView list = (ListView) sub.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // The input bar is reached by position: the fourth child of the list's parent, whose first
        // child is the text field and second child the send button. A change in the layout's child
        // order breaks this lookup.
        ViewGroup bar = (ViewGroup) ((ViewGroup) sub.findViewById(R.id.list).getParent()).getChildAt(3);
        ((android.widget.EditText) bar.getChildAt(0)).setText("好的");
        bar.getChildAt(1).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // The server now holds two sub-replies for 602, and the post's subr_num is raised to 2.
        assertEquals(2, rows("sub_replies", "reply_id", "602").size());
        assertEquals(2L, post("503").get("subr_num"));
    }

    @Test
    public void aRecycledFloorDropsTheMoreRepliesLinkOfTheFloorBefore() throws Exception {
        // Two more sub-replies go on reply 602 and one on reply 603. Floor 0 then has three in
        // all, and its row shows the "查看更多3条回复" link, while floor 1 has one.
        for (String[] sub : new String[][] {{"711", "602"}, {"712", "602"}, {"713", "603"}}) {
            server.store().table("sub_replies").add(new java.util.LinkedHashMap<>(Map.of("sub_id", sub[0], "reply_id", sub[1],
                    "post_id", "503", "uid", "9001", "user_name", "小李", "content", "好", "create_time", 1765331000L)));
        }
        LbbsPostViewActivity page = openPost("503");
        ListView list = (ListView) page.findViewById(R.id.post_list);
        View row = floorRow(page, 0);
        assertTrue(texts(row).contains("查看更多3条回复"));
        // Passing floor 0's row as convertView for floor 1 rebinds it the way a scrolling list
        // reuses rows.
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, row, list);
        // After the rebind the nested list must carry no footer, because floor 1's single
        // sub-reply needs no more-replies link.
        assertEquals(0, ((ListView) row.findViewById(R.id.list)).getFooterViewsCount());
    }

    @Test
    public void theReplyDialogSendsAReply() throws Exception {
        logIn();
        LbbsPostViewActivity page = openPost("502");
        page.findViewById(R.id.post_speak).performClick();
        // Idling the main looper lets the reply dialog show before it is fetched as the latest
        // dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        selnotia.lbbs.ReplyDialog dialog = (selnotia.lbbs.ReplyDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), "参与该话题"));
        dialog.getReplyInput().contentInput.setText("好吃");
        // Post 502 starts with no floors, so the reply sent with "发言" becomes the only row, and
        // the dialog must be dismissed afterwards.
        button(dialog, "发言").performClick();
        waitUntil(() -> floors(page).size() == 1);
        assertTrue(floors(page).get(0).contains("好吃"));
        assertFalse(dialog.isShowing());
        assertEquals(1L, post("502").get("reply_num"));
    }

    @Test
    public void aVoiceReplyIsRecordedUploadedAndSent() throws Exception {
        logIn();
        // External storage is reported as mounted before the page opens, since the recording file
        // below lives under a directory found through AppStorage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        LbbsPostViewActivity page = openPost("502");
        page.findViewById(R.id.post_comment_input).performClick();
        selnotia.lbbs.ReplyInputLayout widget = (selnotia.lbbs.ReplyInputLayout) page.findViewById(R.id.reply_widget);
        View voice = find(widget, "按住 说话");
        // A touch-down at time 0 on the "按住 说话" button starts recording.
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The test builds the same file path the recorder writes to, from the "audio_record"
        // directory, the name reply_voice and the recorder's file extension.
        String path = selnotia.util.AppStorage.findDistrictFile(page, "audio_record") + "/reply_voice" + selnotia.audio.AudioRecorder.fileExtension;
        java.nio.file.Files.write(java.nio.file.Paths.get(path), "#!AMR\n0123456789".getBytes());// what the recorder wrote
        // Sleeping 1.1 s and stamping the release at 1100 makes the hold last over a second; the
        // check below then expects audio_len of at least 1000, consistent with milliseconds.
        Thread.sleep(1100);
        voice.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1100, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        // The audio id appears only once the upload of the recorded file has finished, so sending
        // waits for it.
        waitUntil(() -> widget.getAudioId() != null);
        page.findViewById(R.id.reply_voice_send_btn).performClick();
        waitUntil(() -> floors(page).size() == 1);
        // Post 502 had no replies, so the first matching row is the voice reply just sent.
        Map<String, Object> reply = rows("replies", "post_id", "502").get(0);
        assertNotNull(reply.get("audio_id"));
        assertTrue(((Number) reply.get("audio_len")).longValue() >= 1000);
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedWithTheReply() throws Exception {
        logIn();
        LbbsPostViewActivity page = openPost("502");
        android.content.pm.ProviderInfo media = new android.content.pm.ProviderInfo();// the media store the system hands the camera's file to
        media.authority = android.provider.MediaStore.AUTHORITY;
        // Registering the provider under MediaStore.AUTHORITY makes calls the page makes on that
        // authority reach MediaStoreProvider, which records the path in scanned.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(media);
        List<String> scanned = MediaStoreProvider.scanned;
        // scanned is static and outlives a test, so it is emptied before this test's camera tap.
        scanned.clear();
        page.findViewById(R.id.reply_camera_btn).performClick();
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The first recorded path is where the page expects the camera's photo, so the test writes
        // an 8×8 PNG there before returning the result.
        java.io.File file = new java.io.File(scanned.get(0));
        file.getParentFile().mkdirs();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "png", file);// what the camera took
        // The camera result is RESULT_OK with no data intent, so the page has to find the photo at
        // the path it handed out.
        shadowOf(page).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        selnotia.lbbs.ReplyInputLayout widget = (selnotia.lbbs.ReplyInputLayout) page.findViewById(R.id.reply_widget);
        // imageIdMap gains one entry once the photo is uploaded; only then is the reply sent, so
        // its img_list holds that single id.
        waitUntil(() -> widget.imageIdMap.size() == 1);
        widget.contentInput.setText("看图");
        page.findViewById(R.id.reply_send_btn).performClick();
        waitUntil(() -> rows("replies", "post_id", "502").size() == 1);
        assertEquals(1, ((List<?>) rows("replies", "post_id", "502").get(0).get("img_list")).size());
    }

    @Test
    public void aPickedPhotoIsUploadedWithTheReply() throws Exception {
        logIn();
        LbbsPostViewActivity page = openPost("502");
        page.findViewById(R.id.reply_photo_btn).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.ixmerel.tools.activity.AddPhotosActivity", pick.intent.getComponent().getClassName());
        // The pick screen is started with request code 0, and its result carries the chosen file's
        // path under chosen_photo_data.
        assertEquals(0, pick.requestCode);
        java.io.File file = new java.io.File(page.getCacheDir(), "picked.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        shadowOf(page).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("chosen_photo_data", file.getPath()));
        selnotia.lbbs.ReplyInputLayout widget = (selnotia.lbbs.ReplyInputLayout) page.findViewById(R.id.reply_widget);
        // The upload must finish before sending; the reply is then sent with no text.
        waitUntil(() -> widget.imageIdMap.size() == 1);
        page.findViewById(R.id.reply_send_btn).performClick();// a photo alone is a reply
        waitUntil(() -> rows("replies", "post_id", "502").size() == 1);
        assertEquals(1, ((List<?>) rows("replies", "post_id", "502").get(0).get("img_list")).size());
        waitUntil(() -> floors(page).size() == 1);
        waitUntil(() -> ((android.widget.ImageView) floorRow(page, 0).findViewById(R.id.img)).getDrawable() != null);// the floor shows it
        assertEquals(View.VISIBLE, floorRow(page, 0).findViewById(R.id.img).getVisibility());
    }

    /** Adds to post 502 a floor with the photo img61, which the server does not hold yet, and opens the post. */
    private LbbsPostViewActivity openWithFloorPhoto() throws InterruptedException {
        // The floor is seeded on post 502 with img61 in its img_list. The images table has no
        // img61, so the floor's photo fetch fails, and Map.of is copied into a LinkedHashMap so
        // the store holds a changeable map.
        server.store().table("replies").add(new java.util.LinkedHashMap<>(Map.of("reply_id", "611", "post_id", "502", "uid", "9002",
                "user_name", "阿芳", "layer", 1, "content", "看图", "praise_num", 0, "create_time", 1765390000, "img_list", List.of("img61"))));
        LbbsPostViewActivity page = openPost("502");
        waitUntil(() -> floors(page).size() == 1);
        return page;
    }

    /**
     * True while any live thread is the image loader's NetworkFetchThread; false means no photo
     * fetch is in flight.
     */
    private static boolean photoFetchRunning() {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getName().equals("com.selnotia.imagecache.ImageLoader$NetworkFetchThread"));
    }

    @Test
    public void aFloorPhotoThatFailedToLoadIsFetchedAgainWhenItsRowIsShownAgain() throws Exception {
        LbbsPostViewActivity page = openWithFloorPhoto();
        View row = floorRow(page, 0);
        waitUntil(() -> !photoFetchRunning());// the server had no such photo
        // The second image row is copied under the id img61, so a new fetch for the floor's photo
        // now succeeds.
        Map<String, Object> photo = new java.util.LinkedHashMap<>(server.store().table("images").get(1));
        photo.put("id", "img61");
        server.store().table("images").add(photo);
        ListView list = (ListView) page.findViewById(R.id.post_list);
        list.getAdapter().getView(list.getHeaderViewsCount(), row, list);// the row scrolls back into view
        android.widget.ImageView image = (android.widget.ImageView) row.findViewById(R.id.img);
        // The top-left pixel of the placeholder drawable; the wait ends when the ImageView's
        // bitmap differs there, which means the fetched photo has replaced the placeholder.
        int placeholder = android.graphics.BitmapFactory.decodeResource(page.getResources(), R.drawable.shop_service_g_1).getPixel(0, 0);
        waitUntil(() -> ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) != placeholder);
    }

    @Test
    public void aSlowFloorPhotoDoesNotHoldUpItsRowBeingShownAgain() throws Exception {
        java.util.concurrent.CountDownLatch slow = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        java.util.concurrent.atomic.AtomicInteger answered = new java.util.concurrent.atomic.AtomicInteger();
        // Replaces the server's comm_cut_img handler. Each request is counted on arrival, then
        // held on the latch for up to 10 seconds before it answers 404 and is counted as answered.
        server.route("comm_cut_img", r -> {
            asked.incrementAndGet();
            slow.await(10, java.util.concurrent.TimeUnit.SECONDS);
            answered.incrementAndGet();
            return AppServer.Reply.json(404, AppServer.result(false, "没有这张图片"));
        });
        LbbsPostViewActivity page = openWithFloorPhoto();
        // Requests made while the page opened are taken as the baseline, so the wait below sees
        // only the one caused by drawing the row.
        int before = asked.get();
        View row = floorRow(page, 0);
        waitUntil(() -> asked.get() > before);// the row's photo is on its way
        ListView list = (ListView) page.findViewById(R.id.post_list);
        // Rebinding the row happens while the fetch is blocked on the latch. The answered count of
        // 0 then shows that getView returned without waiting for it.
        list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
        assertEquals(0, answered.get());
        // Releasing the latch lets the blocked handler answer instead of sitting out its 10
        // seconds.
        slow.countDown();
    }

    @Test
    public void aSubReplyDeletedInSubReplyActivityIsGoneFromItsFloorOnReturn() throws Exception {
        logIn();
        // Two sub-replies by the test user go on reply 602, which already has one by another user,
        // so the floor links to 3 replies.
        for (String id : new String[] {"702", "703"}) {
            server.store().table("sub_replies").add(new java.util.LinkedHashMap<>(Map.of("sub_id", id, "reply_id", "602",
                    "post_id", "503", "uid", "u-test", "user_name", "测试者", "content", "第" + id, "create_time", 1765327000L)));
        }
        Intent open = new Intent().setClassName("selnotia.imgtop", LbbsPostViewActivity.class.getName()).putExtra("post_id", "503");
        // The controller is kept so the page can be stopped while the sub-reply screen is open and
        // restarted afterwards.
        org.robolectric.android.controller.ActivityController<LbbsPostViewActivity> controller =
                Robolectric.buildActivity(LbbsPostViewActivity.class, open).setup();
        LbbsPostViewActivity page = controller.get();
        waitUntil(() -> !floors(page).isEmpty() && floors(page).get(0).contains("查看更多3条回复"));
        ((View) floorRow(page, 0).findViewById(R.id.more_sub_text).getParent()).performClick();
        // The link starts the sub-reply screen with a plain start, not for a result, so the page
        // must refresh on its own when it comes back.
        Intent intent = shadowOf(page).getNextStartedActivity();
        controller.pause().stop();
        com.eltevio.dgc.activity.SubReplyActivity sub = Robolectric.buildActivity(com.eltevio.dgc.activity.SubReplyActivity.class, intent).setup().get();
        ListView list = (ListView) sub.findViewById(R.id.list);
        View mine = list.getAdapter().getView(1, null, list);// 第702
        mine.findViewById(R.id.del_text).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the deletion is confirmed, two sub-replies remain in the list.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        sub.finish();
        // Restarting and resuming the page stands for returning to it. The floor must then drop
        // the more link, as two sub-replies remain, and show 第703 but not 第702.
        controller.restart().resume();
        waitUntil(() -> !floors(page).get(0).contains("查看更多"));
        assertTrue(floors(page).get(0), floors(page).get(0).contains("第703") && !floors(page).get(0).contains("第702"));
    }

    @Test
    public void aTapOnAFloorRepliesToItAndMyReplyCanBeDeleted() throws Exception {
        logIn();
        LbbsPostViewActivity page = openPost("503");
        ListView list = (ListView) page.findViewById(R.id.post_list);
        // Position 1 is the first floor, since position 0 is the post header; the click opens a
        // reply dialog for that floor.
        list.performItemClick(null, 1, 0);
        selnotia.lbbs.ReplyDialog dialog = (selnotia.lbbs.ReplyDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getReplyInput().contentInput.setText("收到");
        button(dialog, "回复").performClick();
        // Reply 602 gains a second sub-reply on the server, and the floor then shows it as
        // "测试者：收到".
        waitUntil(() -> rows("sub_replies", "reply_id", "602").size() == 2);
        waitUntil(() -> floors(page).get(0).contains("测试者：收到"));

        View row = floorRow(page, 0);
        ListView subs = (ListView) row.findViewById(R.id.list);
        // The first sub-reply belongs to another user, so its delete control is hidden; the
        // second, just sent, is the user's own and can be deleted.
        assertEquals(View.GONE, subs.getChildAt(0).findViewById(R.id.del_text).getVisibility());// 小李's
        subs.getChildAt(1).findViewById(R.id.del_text).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows("sub_replies", "reply_id", "602").size() == 1);
        waitUntil(() -> "删除评论成功!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myFloorIsEditedAndDeletedFromItsMenu() throws Exception {
        logIn();
        // Floor 680 is seeded as layer 2 on post 501 by u-test, so it is the second floor and the
        // one the user may edit and delete.
        server.store().table("replies").add(new java.util.LinkedHashMap<>(Map.of("reply_id", "680", "post_id", "501", "uid", "u-test",
                "user_name", "测试者", "layer", 2L, "content", "原来的话", "praise_num", 0L, "create_time", 1765391000L)));
        LbbsPostViewActivity page = openPost("501");
        floorMenu(page, 1).findViewById(R.id.post_more_edit).performClick();
        selnotia.lbbs.ReplyDialog dialog = (selnotia.lbbs.ReplyDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The edit dialog opens with the floor's current text.
        assertEquals("原来的话", dialog.getReplyInput().getText());
        dialog.getReplyInput().contentInput.setText("改过的话");
        button(dialog, "保存").performClick();
        waitUntil(() -> "改过的话".equals(rows("replies", "reply_id", "680").get(0).get("content")));
        waitUntil(() -> floors(page).get(1).contains("改过的话"));

        floorMenu(page, 1).findViewById(R.id.post_more_del).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The store loses reply 680 first, then the page is back to its single floor.
        waitUntil(() -> rows("replies", "reply_id", "680").isEmpty());
        waitUntil(() -> floors(page).size() == 1);
    }

    @Test
    public void theMenuOfAnotherUsersFloorOffersNoEdit() throws Exception {
        logIn();
        LbbsPostViewActivity page = openPost("501");
        // Post 501's first floor belongs to another user, so its menu must hide both edit and
        // delete.
        View menu = floorMenu(page, 0);
        assertEquals(View.GONE, menu.findViewById(R.id.post_more_edit).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.post_more_del).getVisibility());
    }

    @Test
    public void aFloorIsPraisedAndReportedWithAReason() throws Exception {
        logIn();
        LbbsPostViewActivity page = openPost("501");
        View row = floorRow(page, 0);
        row.findViewById(R.id.post_zan_ly).performClick();
        waitUntil(() -> "1".equals(((TextView) row.findViewById(R.id.reply_zan_text)).getText().toString()));
        // The floor's praise raises the reply's own praise_num.
        assertEquals(1L, rows("replies", "reply_id", "601").get(0).get("praise_num"));
        assertEquals(0, server.store().table("praises").size());// the post's praises are the post's

        floorMenu(page, 0).findViewById(R.id.hot_more_pop_warning_ll).performClick();
        android.app.AlertDialog reasons = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Item 1 of the reasons list is picked, and the report row must then carry reason "广告"
        // with op 1. The reply id 601 sits under the post_id key.
        reasons.getListView().performItemClick(null, 1, 1);
        waitUntil(() -> server.store().table("reply_acts").size() == 1);
        Map<String, Object> report = server.store().table("reply_acts").get(0);
        assertEquals(List.of("601", "u-test", 1L, "广告"), List.of(report.get("post_id"), report.get("uid"), report.get("op"), report.get("reason")));
    }

    @Test
    public void sharingGoesToTheChooserOrTheShareSdkPanel() throws Exception {
        LbbsPostViewActivity page = openPost("501");
        // The body share button starts a chooser wrapping a send intent whose text contains
        // "id=501".
        page.findViewById(R.id.post_share).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=501"));

        // The title share button shows a panel dialog; the looper is idled so the dialog exists,
        // and again after the pick so the result toast is shown.
        page.findViewById(R.id.post_title_share).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.AlertDialog panel = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        panel.getListView().performItemClick(null, 1, 1);// 新浪微博
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myPostIsDeletedAndTheListsNoLongerHaveIt() throws Exception {
        logIn();
        addMyPost();
        LbbsPostViewActivity page = openPost("509");
        // The owner bar is visible because the post's uid matches the logged-in device user.
        assertEquals(View.VISIBLE, page.findViewById(R.id.post_owner_bar).getVisibility());
        page.findViewById(R.id.post_delete).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirmed delete the page finishes itself, and the store no longer holds post
        // 509.
        waitUntil(page::isFinishing);
        assertEquals(null, post("509"));
    }

    @Test
    public void theLinksOutOpenTheirScreensWithTheirExtras() throws Exception {
        LbbsPostViewActivity page = openPost("501");
        // Each tap here starts a screen, and the test checks the extras it passes. The author link
        // passes user_id and the kind link passes kind_id, kind_name and kind_desc, which
        // SectionMainActivity is then built with. The praise count passes post_id, the visitors
        // item passes from and kind_id, and the login bar starts for result with request code 2.
        page.findViewById(R.id.post_user_name).performClick();
        Intent author = shadowOf(page).getNextStartedActivity();
        assertEquals("9001", author.getStringExtra("user_id"));
        page.findViewById(R.id.post_kind).performClick();
        Intent channel = shadowOf(page).getNextStartedActivity();
        assertEquals(List.of("11", "本地生活", "身边的新鲜事"), List.of(channel.getStringExtra("kind_id"), channel.getStringExtra("kind_name"), channel.getStringExtra("kind_desc")));
        com.eltevio.dgc.activity.SectionMainActivity section = Robolectric.buildActivity(com.eltevio.dgc.activity.SectionMainActivity.class, channel).setup().get();
        waitUntil(() -> ((ListView) section.findViewById(R.id.x_multi_list_view)).getAdapter().getCount() == 3);// its two posts with pictures
        page.findViewById(R.id.post_support_num).performClick();
        assertEquals("501", shadowOf(page).getNextStartedActivity().getStringExtra("post_id"));
        page.findViewById(R.id.post_title_more).performClick();
        shadowOf(page.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_visitors).performClick();
        Intent visitors = shadowOf(page).getNextStartedActivity();
        assertEquals(List.of("lbbs_post", "501"), List.of(visitors.getStringExtra("from"), visitors.getStringExtra("kind_id")));
        page.findViewById(R.id.post_login).performClick();
        assertEquals(2, shadowOf(page).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void thePraisersAndVisitorsScreensListTheirUsers() throws Exception {
        logIn();
        LbbsPostViewActivity page = openPost("501");// a visit
        page.findViewById(R.id.post_zan_ll).performClick();
        waitUntil(() -> server.store().table("praises").size() == 1);
        // The praisers screen needs only post_id; the one praise just stored shows as the test
        // user.
        Intent intent = new Intent().putExtra("post_id", "501");
        com.eltevio.dgc.activity.SupportPostedListActivity praisers = Robolectric.buildActivity(com.eltevio.dgc.activity.SupportPostedListActivity.class, intent).setup().get();
        waitUntil(() -> ((ListView) praisers.findViewById(R.id.list)).getAdapter().getCount() == 1);
        ListView list = (ListView) praisers.findViewById(R.id.list);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("测试者"));
        // The visitors screen is opened with the same from and kind_id extras the more menu sends.
        // Its single entry is the visit made by opening the page above.
        Intent visit = new Intent().putExtra("from", "lbbs_post").putExtra("kind_id", "501");
        com.eltevio.dgc.activity.VisitorInfoListActivity visitors = Robolectric.buildActivity(com.eltevio.dgc.activity.VisitorInfoListActivity.class, visit).setup().get();
        waitUntil(() -> ((ListView) visitors.findViewById(R.id.list)).getAdapter().getCount() == 1);
    }

    @Test
    public void withoutLoginAReplyGoesToTheLoginScreen() throws Exception {
        LbbsPostViewActivity page = openPost("501");
        page.findViewById(R.id.post_comment_input).performClick();
        assertEquals("selnotia.basic.UserLoginActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The widget stays hidden, so no reply can be typed while logged out.
        assertEquals(View.GONE, page.findViewById(R.id.reply_widget).getVisibility());
    }

    @Test
    public void aReplyToAPostThatIsGoneSaysWhy() throws Exception {
        logIn();
        LbbsPostViewActivity page = openPost("501");
        // The post is removed from the store after the page has loaded it, so the send reaches a
        // server that no longer has it and the toast shows the server's reason.
        server.store().table("posts").remove(post("501"));
        page.findViewById(R.id.post_comment_input).performClick();
        ((selnotia.lbbs.ReplyInputLayout) page.findViewById(R.id.reply_widget)).contentInput.setText("还在吗");
        page.findViewById(R.id.reply_send_btn).performClick();
        waitUntil(() -> "评论失败！原因：帖子不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theServerDeletesOnlyOnesOwnRepliesAndEmptyRepliesAreRefused() throws Exception {
        // The first sub-reply row belongs to another user and is kept by reference to check it
        // survives the delete request.
        Map<String, Object> others = server.store().table("sub_replies").get(0);
        java.net.http.HttpClient http = java.net.http.HttpClient.newHttpClient();
        // The base address comes from the app's own string resource, the same base the app's
        // requests use.
        String host = RuntimeEnvironmentHolder.host();
        // Each request is a plain GET with its parameters in the query. A delete of someone else's
        // sub-reply or floor must be refused with a reason.
        String answer = http.send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(host + "del_sub_reply?sub_id=701&reply_id=602&uid=u-test")).build(),
                java.net.http.HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(answer, answer.contains("只能删除自己的回复"));
        assertTrue(server.store().table("sub_replies").contains(others));
        answer = http.send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(host + "bbs_reply_del?reply_id=601&uid=u-test")).build(),
                java.net.http.HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(answer, answer.contains("只能删除自己的评论"));
        // Content "%20" decodes to a single space and must be refused as empty, so the server
        // treats whitespace-only text as empty.
        answer = http.send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(host + "bbs_reply_add?post_id=501&uid=u-test&content=%20")).build(),
                java.net.http.HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(answer, answer.contains("评论内容不能为空"));
    }

    /** Answers the scan of a file that the system asks for when it hands a file to the camera. */
    static class MediaStoreProvider extends android.content.ContentProvider {
        /**
         * Static so the test reads the same list that the provider instance Robolectric created
         * fills; tests clear it before use.
         */
        static final List<String> scanned = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as ready; it keeps no other state.
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // query, getType, insert, delete and update do nothing and return null or 0; the
            // camera flow in this test needs only call.
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // The arg of each call is recorded as a file path, and the test then writes the photo
            // to it.
            scanned.add(arg);
            android.os.Bundle out = new android.os.Bundle();
            // The reply carries a fixed media Uri under EXTRA_STREAM as the result of the call.
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/1"));
            return out;
        }
    }

    static class RuntimeEnvironmentHolder {
        /**
         * Reads the host string from the running application's resources, so the test's direct
         * HTTP requests use the same base address as the app.
         */
        static String host() {
            return org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.shop_service_host);
        }
    }
}
