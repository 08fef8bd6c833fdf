/*
 * Robolectric tests that drive the app's screens against a local test server that is started fresh
 * for each test, so rows seeded through server.store() in one test never reach another. The static
 * helpers search view trees for a TextView with an exact text or for a view of a given class. They
 * also read the spans that cover a shown substring, and they act on the dialog that ShadowDialog
 * reports as the latest one shown. The tests click spans, list items and buttons, then assert on
 * the intents started, the toasts, the texts in dialogs and the server tables. Loads finish off
 * the test thread and some work is posted with a delay, so results are awaited with waitUntil or
 * by advancing the main looper with idleFor.
 */
package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnotia.imgtop.TestServer.findList;
import static selnotia.imgtop.TestServer.texts;
import static selnotia.imgtop.TestServer.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.activity.FriendListActivity;
import com.eltevio.dgc.activity.PersonalMainActivity;
import com.eltevio.dgc.activity.life.LifeActivity;
import com.eltevio.dgc.fragment.HomeFragment;
import com.eltevio.dgc.fragment.posts.HomeHotFragment;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.widget.ImageViewPager;

import selnotia.audio.AudioRecorder;
import selnotia.basic.ImShopActivity;
import selnotia.basic.NullActivity;
import selnotia.basic.PreLoadingActivity;
import selnotia.basic.TestActivity;
import selnotia.basic.WhiteActivity;
import selnotia.db.LocalDb;
import selnotia.imageparser.PortalInfo;
import selnotia.imageparser.PortalInfoFactory;
import selnotia.imageparser.PortalParser;
import selnotia.imageparser.YyTagParser;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.util.AppStorage;
import selnotia.imgtop.wxapi.WXEntryActivity;
import selnotia.imgtop.yxapi.YXEntryActivity;
import selnotia.widget.AlbumMoreLayout;
import selnotia.widget.AudioPlayMiniLayout2;
import selnotia.widget.CommTextView;
import selnotia.widget.HuashuoMainImagePreview2;
import selnotia.widget.ImageListViewLayout;
import selnotia.widget.ImageUploadLayout;
import selnotia.widget.ImageViewComm;
import selnotia.widget.ImageViewLayout;
import selnotia.widget.PageLinearLayout;
import selnotia.widget.PhotoViewPager;
import selnotia.widget.TouchImageView;
import server.AppServer;

/**
 * Rich text where posts are shown (emoji, voice tags, pictures, portals and what each portal opens), the
 * picture viewer, the cloud pictures of the upload box, the start screens and the share entries; my collected
 * posts on my own page.
 */
@RunWith(RobolectricTestRunner.class)
public class RichTextTest {

    /**
     * Set anew by setUp for every test; the tests use it to seed or read tables through store()
     * and to replace answers through route().
     */
    AppServer server;

    @Before
    public void setUp() throws Exception {
        // registerDevice runs right after start, so the device id "u-test" exists before any
        // screen is built; the tests that seed rows for uid "u-test" rely on that id.
        server = TestServer.start();
        TestServer.registerDevice(server, "u-test");
    }

    @After
    public void tearDown() {
        // The server is stopped after each test so that the next setUp can start a new one with a
        // fresh store.
        server.stop();
    }

    /** The first span of the type over the first place the part is shown. */
    static <T> T spanAt(TextView view, String part, Class<T> type) {
        // The cast requires the view to hold styled text; a view holding a plain String would
        // throw ClassCastException here.
        Spanned text = (Spanned) view.getText();
        // Only the first occurrence of the part is used. For "[yy:3001:4000]" found at index at,
        // the spans over the range from at to at + 14 are read, and getSpans also returns spans
        // that only partly overlap that range.
        int at = text.toString().indexOf(part);
        // A part that is not shown fails the test here, so a null result below means the part is
        // shown but has no span of the asked type.
        assertTrue(text + " has " + part, at >= 0);
        T[] spans = text.getSpans(at, at + part.length(), type);
        return spans.length == 0 ? null : spans[0];
    }

    static List<String> dialogTexts() {
        // Reads the decor view of the dialog shown most recently, so it describes whichever dialog
        // the last click opened.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Searches depth first and checks each view before its children, returning the first TextView
     * whose whole text equals the given text. Buttons extend TextView, so they are found by their
     * label; when nothing matches the result is null.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test is part of the loop condition, so a view that is not a group skips
        // the loop and the method falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Works in the same order as find, so the outermost match wins: on a dialog's decor view it
     * returns the first view of the type met in that walk.
     */
    static <T extends View> T findType(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findType(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void clickInDialog(String text) {
        // Throws NullPointerException when the latest dialog shows no view with exactly this text,
        // which makes a missing button fail the test.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    /** A rich text on a screen of its own, as a post page would show it. */
    static CommTextView textOnScreen(String text) {
        // Building the NullActivity through setup gives the view a real activity as its context,
        // so tests can cast getContext() to Activity and read the intents it starts.
        Activity screen = Robolectric.buildActivity(NullActivity.class).setup().get();
        CommTextView view = new CommTextView(screen);
        view.setText(text);
        return view;
    }

    @Test
    public void aPostShowsItsEmojiVoiceTagAndPortalsAndEachOpensWhatItNames() throws Exception {
        // Post 504 is seeded on the test server with an emoji, a voice tag and three portals of
        // different kinds.
        LbbsPostViewActivity page = PostPageTest.openPost("504");
        TextView content = (TextView) page.findViewById(R.id.post_content);
        String shown = content.getText().toString();
        assertTrue(shown, shown.contains("【帖子:周末去哪儿玩】") && shown.contains("【云通讯录:邻里群】") && shown.contains("【页面:个人中心】"));
        assertFalse(shown, shown.contains("[cs:"));
        // Emoji and voice tags keep their raw text, but each carries an ImageSpan that draws a
        // picture over it.
        assertNotNull(spanAt(content, "[f001]", ImageSpan.class));
        assertNotNull(spanAt(content, "[yy:3001:4000]", ImageSpan.class));

        // This is the file the voice with id 3001 is expected to be saved to, under the district
        // folder "audio_net" and with the recorder's extension.
        String path = AppStorage.findDistrictFile(page, "audio_net") + "/3001" + AudioRecorder.fileExtension;
        // ShadowMediaPlayer only prepares data sources it has been given info for; 4000 ms matches
        // the length in the tag.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
        spanAt(content, "[yy:3001:4000]", ClickableSpan.class).onClick(content);
        assertTrue(dialogTexts().contains("语音预听"));
        AudioPlayMiniLayout2 voice = findType(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AudioPlayMiniLayout2.class);
        // The 4000 ms in the tag is shown as 4 seconds, that is 4".
        assertEquals("4\"", voice.timeView.getText().toString());
        voice.performClick();
        waitUntil(() -> voice.playing);
        // A file that is not empty shows the voice was downloaded to the path before it played.
        assertTrue(new File(path).length() > 0);
        clickInDialog("取消");
        // Cancelling the dialog must also stop the playback.
        assertFalse(voice.playing);

        // A post portal loads the post from the server before its dialog shows, which is why the
        // test waits for a text in the dialog.
        spanAt(content, "【帖子", ClickableSpan.class).onClick(content);
        waitUntil(() -> dialogTexts().contains("#本地生活#"));
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("周末去哪儿玩", "求推荐周边好去处", "小李")));
        clickInDialog("查看帖子");
        Intent post = shadowOf(page).getNextStartedActivity();
        assertEquals(LbbsPostViewActivity.class.getName(), post.getComponent().getClassName());
        // The post id comes from the portal's data, not from the page that is open, which shows
        // post 504.
        assertEquals("501", post.getStringExtra("post_id"));

        spanAt(content, "【云通讯录", ClickableSpan.class).onClick(content);
        waitUntil(() -> dialogTexts().contains("小区的邻居们"));
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("云通讯录传送门", "邻里群", "阿芳")));

        // A page portal starts its screen at once without a dialog, so the next started intent is
        // read right away.
        spanAt(content, "【页面", ClickableSpan.class).onClick(content);
        Intent inner = shadowOf(page).getNextStartedActivity();
        assertEquals(HuashuoSettingActivity.class.getName(), inner.getComponent().getClassName());
        assertTrue(inner.getBooleanExtra("user_start", false));
    }

    @Test
    public void voiceAndPictureTagsBecomePicturesAndPortalTagsParseIntoPageTargetAndTitle() {
        // "[yy:ab:1]" has an id that is not a number and gets no picture, while the numeric
        // "[yy:12:3000]" does.
        CommTextView tags = textOnScreen("[yy:12:3000][yy:ab:1][img:img1]");
        assertNotNull(spanAt(tags, "[yy:12:3000]", ImageSpan.class));
        assertNull(spanAt(tags, "[yy:ab:1]", ImageSpan.class));
        assertNotNull(spanAt(tags, "[img:img1]", ImageSpan.class));
        assertEquals("[yy:12:3000]", YyTagParser.buildTag("12", 3000));
        // An empty id gives an empty tag instead of "[yy::3000]".
        assertEquals("", YyTagParser.buildTag("", 3000));

        PortalInfo info = new PortalInfo();
        // Worked example for "[cs:117:他的话说.小李.9001]": pageId is "117", param is everything after
        // the second colon, url is the last dot part "9001", and source joins url, a colon and the
        // first dot part, giving "9001:他的话说".
        assertTrue(PortalParser.parse("看看[cs:117:他的话说.小李.9001]吧", info));
        assertEquals(List.of("117", "他的话说.小李.9001", "9001", "9001:他的话说"), List.of(info.pageId, info.param, info.url, info.source));
        // A tag with no parameter and null input both return false.
        assertFalse(PortalParser.parse("[cs:117]", new PortalInfo()));
        assertFalse(PortalParser.parse(null, new PortalInfo()));

        PortalInfo post = PortalInfoFactory.create("501", "周末.去哪儿");
        // The factory sets the pageId to "post" and the url to the post id, and builds source from
        // the id and the title with its dot turned into a space, giving "501:周末 去哪儿".
        assertEquals(List.of("post", "501", "501:周末 去哪儿"), List.of(post.pageId, post.url, post.source));
    }

    @Test
    public void pagesNotInTheAppAndUnknownPortalsSaySo() throws Exception {
        // Page 103 is not one the app opens, but it is still shown as a page title. The type
        // "game" is unknown, so it is shown as a generic portal, and only the part before the dot
        // is kept as its title.
        CommTextView view = textOnScreen("[cs:103:频道][cs:game:小游戏.7]");
        assertEquals("【页面:频道】【传送门:小游戏】", view.getText().toString());
        spanAt(view, "【页面", ClickableSpan.class).onClick(view);
        assertEquals(view.getContext().getString(R.string.cs_unexist), ShadowToast.getTextOfLatestToast());
        // Besides the toast, no screen may be started for a page that does not exist.
        assertNull(shadowOf((Activity) view.getContext()).getNextStartedActivity());

        spanAt(view, "【传送门", ClickableSpan.class).onClick(view);
        assertTrue(dialogTexts().contains("未知的传送门"));
        // The upgrade button asks the test server for a new version, and the server answers with
        // version 2.
        clickInDialog("升级应用");
        waitUntil(() -> dialogTexts().contains("发现新版本（版本 2）"));
    }

    @Test
    public void pagePortalsOpenTheScreensOfTheirNamesAndAShopPortalShowsTheShop() throws Exception {
        CommTextView view = textOnScreen("[cs:109:生活频道][cs:120:附近的人][cs:190:热门话题][cs:shop:面馆.201]");
        // Page ids 109, 120 and 190 lead to three screens; the shop portal with the id after the
        // dot, 201, shows a dialog instead.
        Map<String, Class<?>> screens = Map.of("【页面:生活频道】", LifeActivity.class, "【页面:附近的人】", FriendListActivity.class,
                "【页面:热门话题】", MainActivity.class);
        // Map.of gives no fixed order, but each click is checked against its own started intent
        // right away, so the order does not matter.
        for (Map.Entry<String, Class<?>> page : screens.entrySet()) {
            spanAt(view, page.getKey(), ClickableSpan.class).onClick(view);
            Intent started = shadowOf((Activity) view.getContext()).getNextStartedActivity();
            assertEquals(page.getValue().getName(), started.getComponent().getClassName());
        }
        spanAt(view, "【商家", ClickableSpan.class).onClick(view);
        waitUntil(() -> dialogTexts().contains("老王面馆"));
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("手工拉面，满20元起送", "天河路100号")));
    }

    @Test
    public void myPageListsMyCollectedPostsTheLastFirstWhichOpenAndAreDeleted() throws Exception {
        for (String post : List.of("501", "503")) {
            // Rows in the "acts" table with op 0 are the collection records for "u-test". Each row
            // is copied into a HashMap because Map.of is immutable and the server store may change
            // its rows.
            server.store().table("acts").add(new HashMap<>(Map.of("post_id", post, "uid", "u-test", "op", 0L, "time", 1L)));
        }
        PostPageTest.logIn();
        PersonalMainActivity page = Robolectric.buildActivity(PersonalMainActivity.class).setup().get();
        ListView list = findList(page.findViewById(android.R.id.content));
        // Two posts give a count of 3, so position 0 is not a post and the posts start at position
        // 1.
        waitUntil(() -> list.getCount() == 3);
        // Position 1 holds post 503, which was added last, because the list shows the last post
        // first.
        View first = list.getAdapter().getView(1, null, list);
        assertTrue(texts(first).toString(), texts(first).containsAll(List.of("周六广场义卖活动", "小李")));
        list.performItemClick(first, 1, 1);
        assertEquals("503", shadowOf(page).getNextStartedActivity().getStringExtra("post_id"));

        // Deleting must remove the row both from the server table and from the list, leaving only
        // post 501.
        first.findViewById(R.id.del_acts).performClick();
        waitUntil(() -> list.getCount() == 2);
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("周末去哪儿玩"));
        assertEquals(List.of("501"), server.store().table("acts").stream().map(a -> a.get("post_id")).toList());
    }

    @Test
    public void twoCollectedPostsDeletedOneAfterTheOtherAreTheOnesGone() throws Exception {
        for (String post : List.of("501", "502", "503")) {
            server.store().table("acts").add(new HashMap<>(Map.of("post_id", post, "uid", "u-test", "op", 0L, "time", 1L)));
        }
        PostPageTest.logIn();
        PersonalMainActivity page = Robolectric.buildActivity(PersonalMainActivity.class).setup().get();
        ListView list = findList(page.findViewById(android.R.id.content));
        waitUntil(() -> list.getCount() == 4);
        // Positions 1 and 2 hold posts 503 and 502, the last two collected.
        View first = list.getAdapter().getView(1, null, list);
        View second = list.getAdapter().getView(2, null, list);
        first.findViewById(R.id.del_acts).performClick();// the second before the first is answered
        second.findViewById(R.id.del_acts).performClick();
        // Both deletes must take effect even though they overlap: two rows leave the list (4 to 2)
        // and two leave the table (3 to 1), and the one left is 501.
        waitUntil(() -> list.getCount() == 2 && server.store().table("acts").size() == 1);
        assertEquals(List.of("501"), server.store().table("acts").stream().map(a -> a.get("post_id")).toList());
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("周末去哪儿玩"));
    }

    @Test
    public void joiningACircleNeedsALoginAndSendsOneRequestThatWaits() throws Exception {
        CommTextView view = textOnScreen("[cs:circle:邻里群.c1]");
        spanAt(view, "【云通讯录", ClickableSpan.class).onClick(view);
        waitUntil(() -> dialogTexts().contains("加入"));
        // When no one is logged in, the join button opens an alert asking the user to log in and
        // sends nothing.
        clickInDialog("加入");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("请先登录帐号"));

        LocalDb db = new LocalDb(view.getContext());
        // Writing ibg_udid and login_phone into the local database makes the app act as uid 9003
        // from the next click on.
        db.setValue("ibg_udid", "9003", "");
        db.setValue("login_phone", "9003", "");
        // Joining twice gives success the first time and "already applied" the second, and the
        // server keeps a single pending row for 9003, as counted below.
        for (String answer : new String[]{"验证请求发送成功", "已经申请过，请等待审核"}) {
            spanAt(view, "【云通讯录", ClickableSpan.class).onClick(view);
            waitUntil(() -> dialogTexts().contains("加入"));
            clickInDialog("加入");
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogTexts().toString().contains(answer));
        }
        long waiting = server.store().table("circle_members").stream()
                .filter(m -> "9003".equals(m.get("uid")) && "pending".equals(m.get("state"))).count();
        assertEquals(1, waiting);

        // Only ibg_udid is changed. For uid 9001 the portal's dialog offers 访问 (visit) and no 加入
        // (join), so the buttons depend on the uid read from it.
        db.setValue("ibg_udid", "9001", "");
        spanAt(view, "【云通讯录", ClickableSpan.class).onClick(view);
        waitUntil(() -> dialogTexts().contains("访问"));
        assertFalse(dialogTexts().contains("加入"));
    }

    @Test
    public void aLongPressTogglesTheLinksOfAPostText() throws Exception {
        LbbsPostViewActivity page = PostPageTest.openPost("501");
        TextView content = (TextView) page.findViewById(R.id.post_content);
        // A post's text starts with links for web addresses only; each long press switches between
        // that and links for web and email addresses, with a toast each time.
        assertEquals(android.text.util.Linkify.WEB_URLS, content.getAutoLinkMask());
        content.performLongClick();
        assertEquals("长按可重置链接功能", ShadowToast.getTextOfLatestToast());
        assertEquals(android.text.util.Linkify.WEB_URLS | android.text.util.Linkify.EMAIL_ADDRESSES, content.getAutoLinkMask());
        content.performLongClick();
        assertEquals("点击启用链接功能", ShadowToast.getTextOfLatestToast());
        assertEquals(android.text.util.Linkify.WEB_URLS, content.getAutoLinkMask());
    }

    /** The pages of the picture viewer on top, and its pager. */
    static ViewPager viewerPager() {
        // Looks in the latest dialog for the pager of the picture viewer, which is an
        // ImageViewPager.
        return findType(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageViewPager.class);
    }

    /** The pages of a pager that show a downloaded picture (not the 1-pixel placeholder). */
    static int picturesShown(ViewPager pager) {
        // The pager's children are only the pages it has built, the current one and its
        // neighbours, not every item of its adapter.
        int shown = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page must contain a TouchImageView, or getDrawable below throws
            // NullPointerException.
            ImageView image = findType(pager.getChildAt(i), TouchImageView.class);
            // A drawable 1 pixel wide or less counts as the placeholder, so only decoded pictures
            // add to the count.
            shown += image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 1 ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void aPostPictureOpensFullScreenPagesToTheNextZoomsAndIsSaved() throws Exception {
        // The native graphics are prepared before any bitmap is decoded in this test.
        TestServer.warmUpNativeGraphics(RuntimeEnvironment.getApplication());
        // Giving reply 601 the picture img3 makes its floor show a picture, which is opened at the
        // end of the test.
        server.store().table("replies").stream().filter(r -> "601".equals(r.get("reply_id"))).findFirst().get().put("img_list", List.of("img3"));
        LbbsPostViewActivity page = PostPageTest.openPost("501");
        ViewGroup pictures = (ViewGroup) page.findViewById(R.id.post_images);
        assertEquals(2, pictures.getChildCount());
        pictures.getChildAt(0).performClick();
        ViewPager pager = viewerPager();
        assertEquals(2, pager.getAdapter().getCount());
        // The dialog shows one page marker for each of the two pictures.
        assertEquals(2, findType(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PageLinearLayout.class).getChildCount());
        // Only the opened picture loads at first; the second appears after moving to page 1 and
        // letting the delayed load run.
        waitUntil(() -> picturesShown(pager) == 1);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));// the neighbours load a moment later
        waitUntil(() -> picturesShown(pager) == 2);

        ImageViewLayout shown = findType(pager, ImageViewLayout.class);
        TouchImageView image = findType(shown, TouchImageView.class);
        shown.findViewById(R.id.biger).performClick();
        // A single zoom-in step from the start sets the scale to 1.3.
        assertEquals(1.3, image.getScale(), 1e-9);
        assertTrue(shown.getNeedFocus());
        for (int i = 0; i < 8; i++) {
            shown.findViewById(R.id.biger).performClick();
        }
        // Eight more steps would go past the limit, so the scale is capped at MAX_SCALE; nine
        // steps down are capped at MIN_SCALE in the same way.
        assertEquals(TouchImageView.MAX_SCALE, image.getScale(), 1e-9);
        for (int i = 0; i < 9; i++) {
            shown.findViewById(R.id.smaller).performClick();
        }
        assertEquals(TouchImageView.MIN_SCALE, image.getScale(), 1e-9);
        // needFocus is true while zoomed in and false again at the smallest scale.
        assertFalse(shown.getNeedFocus());

        shown.findViewById(R.id.download).performClick();// saves the page on screen: the second picture
        assertEquals("保存图片：SD卡/话说/图片", ShadowToast.getTextOfLatestToast());
        // The saved file takes its name from the picture id, img2, and is written under the
        // external root.
        assertTrue(new File(AppStorage.getExternalRootPath() + "/话说/图片/img2.jpg").length() > 0);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "关闭").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ListView floors = (ListView) page.findViewById(R.id.post_list);
        // The first row after the list headers is the first reply floor, the one given img3 above.
        View floor = floors.getAdapter().getView(floors.getHeaderViewsCount(), null, floors);
        ImageViewComm replyPicture = (ImageViewComm) floor.findViewById(R.id.img);
        assertEquals(View.VISIBLE, replyPicture.getVisibility());
        replyPicture.performClick();
        // A reply's picture opens the viewer with only its own single picture.
        assertEquals(1, viewerPager().getAdapter().getCount());
        waitUntil(() -> picturesShown(viewerPager()) == 1);
    }

    @Test
    public void theViewerShowsItsPictureAgainAfterAPauseAndResume() throws Exception {
        TestServer.warmUpNativeGraphics(RuntimeEnvironment.getApplication());
        LbbsPostViewActivity page = PostPageTest.openPost("501");
        ((ViewGroup) page.findViewById(R.id.post_images)).getChildAt(0).performClick();
        ImageListViewLayout viewer = findType(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageListViewLayout.class);
        waitUntil(() -> picturesShown(viewerPager()) == 1);
        // pageViews is read by reflection to reach the first page's image directly.
        List<ImageViewLayout> pages = ReflectionHelpers.getField(viewer, "pageViews");
        TouchImageView image = findType(pages.get(0), TouchImageView.class);
        viewer.onPause();
        viewer.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));// the page reloads a moment later
        // The picture must be back as a bitmap that has not been recycled, so it can still be
        // drawn after the resume.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable && !((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void theRecommendedPicturesStopRefreshingWhenTheirScreenCloses() throws Exception {
        // The route answers with a single recommended post carrying picture img1, so the preview
        // has something to refresh.
        server.route("huashuo_main_tj_post", r -> "{\"ret\":true,\"list\":[{\"post_id\":\"501\",\"subject\":\"周末去哪儿玩\",\"simple\":\"求推荐\","
                + "\"img_id\":\"img1\",\"uid\":\"9001\",\"user_name\":\"小李\",\"distance\":0,\"create_time\":1,\"edit_time\":1,"
                + "\"reply_num\":1,\"subr_num\":0,\"audio_id\":\"0\",\"audio_len\":0}]}");
        org.robolectric.android.controller.ActivityController<NullActivity> screen = Robolectric.buildActivity(NullActivity.class).setup();
        // The preview is only added to the screen, so it lives and dies with that activity.
        HuashuoMainImagePreview2 preview = new HuashuoMainImagePreview2(screen.get(), null);
        ((ViewGroup) screen.get().findViewById(android.R.id.content)).addView(preview);
        // The thread is read once, so the same thread object is checked again after the screen is
        // destroyed.
        Thread refresh = ReflectionHelpers.getField(preview, "refreshThread");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));// it asks for the posts a moment later
        waitUntil(refresh::isAlive);
        screen.pause().stop().destroy();
        // Destroying the screen must end the refresh thread; a thread still running would make
        // this wait fail.
        waitUntil(() -> !refresh.isAlive());
    }

    @Test
    public void theBannerOpensItsPicturesAsAnAlbumWhoseCaptionLeadsToThePost() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment tabs = (HomeFragment) home.getSupportFragmentManager().getFragments().get(0);
        View hot = null;
        // The loop keeps the view of the last HomeHotFragment found; if there is none, hot stays
        // null and the next line throws.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            hot = f instanceof HomeHotFragment ? f.getView() : hot;
        }
        ViewPager banner = findType(hot.findViewById(R.id.img_scroll_layout), ViewPager.class);
        waitUntil(() -> banner.getAdapter() != null && banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(AlbumMoreLayout.class.getName(), open.getComponent().getClassName());

        // The album is built from the intent the banner started, so it receives the banner's
        // pictures and captions.
        AlbumMoreLayout album = Robolectric.buildActivity(AlbumMoreLayout.class, open).setup().get();
        TextView caption = (TextView) album.findViewById(R.id.content);
        assertEquals("周末去哪儿玩", caption.getText().toString());
        ViewPager pages = findType(album.getWindow().getDecorView(), ImageViewPager.class);
        assertEquals(2, pages.getAdapter().getCount());
        pages.setCurrentItem(1);
        // The caption follows the current page: page 1 shows the title of the second post.
        assertEquals("周六广场义卖活动", caption.getText().toString());
        caption.performClick();
        Intent photo = shadowOf(album).getNextStartedActivity();
        assertEquals(PhotoViewPager.class.getName(), photo.getComponent().getClassName());

        PhotoViewPager one = Robolectric.buildActivity(PhotoViewPager.class, photo).setup().get();
        one.findViewById(R.id.content).performClick();
        Intent post = shadowOf(one).getNextStartedActivity();
        assertEquals(LbbsPostViewActivity.class.getName(), post.getComponent().getClassName());
        // The single photo's caption leads to post 503, the post of the second banner picture.
        assertEquals("503", post.getStringExtra("post_id"));
    }

    @Test
    public void theCloudSourceListsMyPicturesPageByPageAndTheChosenIdReturnsToTheUploadBox() throws Exception {
        List<Map<String, Object>> images = server.store().table("images");
        // Each new row reuses the picture data of the first stored image, so every entry decodes.
        Object png = images.get(0).get("data");
        for (int i = 0; i < 25; i++) {
            // The times increase with i, so my24 is the newest and my0 the oldest of the 25
            // pictures of "u-test".
            images.add(new HashMap<>(Map.of("id", "my" + i, "w", 400, "h", 300, "uid", "u-test", "time", 1765000000L + i, "data", png)));
        }
        // A newer picture of another uid must not be listed, which the counts below check: 25
        // pictures and a footer make 26.
        images.add(new HashMap<>(Map.of("id", "theirs", "w", 400, "h", 300, "uid", "9001", "time", 1766000000L, "data", png)));
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        // A one-element array lets the listener lambda store the chosen id.
        String[] chosen = new String[1];
        ((ImageUploadLayout) screen.findViewById(R.id.image_upload_layout)).setUploadListener((ok, msg, imgId) -> chosen[0] = imgId);
        screen.findViewById(R.id.select_btn).performClick();
        clickInDialog("云图库");
        Dialog pick = ShadowDialog.getLatestDialog();
        ListView list = findType(pick.getWindow().getDecorView(), ListView.class);
        // The first page holds 20 pictures, newest first, so row 0 is my24.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);// 20 and the footer
        View first = list.getAdapter().getView(0, null, list);
        assertNotNull(spanAt((TextView) first.findViewById(R.id.img), "[img:my24]", ImageSpan.class));

        // Selecting the footer at position 20 asks for the next page, which holds the last five
        // pictures.
        list.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> list.getAdapter().getCount() == 26);
        // After a pause the count must still be 26, so reaching the end does not load the same
        // rows twice.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(26, list.getAdapter().getCount());
        View last = list.getAdapter().getView(24, null, list);
        assertNotNull(spanAt((TextView) last.findViewById(R.id.img), "[img:my0]", ImageSpan.class));
        // Ticking a picture closes the picker and passes that picture's id, my0, to the upload
        // box's listener.
        last.findViewById(R.id.check_box).performClick();
        assertFalse(pick.isShowing());
        assertEquals("my0", chosen[0]);
    }

    @Test
    public void theCloudSourceSaysWhyTheNextPageCouldNotBeHad() throws Exception {
        List<Map<String, Object>> page = new java.util.ArrayList<>();
        for (int i = 0; i < 20; i++) {
            page.add(Map.of("id", server.store().table("images").get(0).get("id"), "time", 1765000000L + i));
        }
        // The route answers the first page (begin 0) with 20 rows and any later page with a
        // failure, so the footer has a reason to show.
        server.route("user_imgs", r -> r.getInt("begin", 0) == 0 ? Map.of("ret", true, "list", page) : AppServer.result(false, "服务器忙"));
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        screen.findViewById(R.id.select_btn).performClick();
        clickInDialog("云图库");
        ListView list = findType(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
        list.setSelection(20);
        // The footer row at position 20 shows the server's message after a fixed prefix.
        waitUntil(() -> texts(list.getAdapter().getView(20, null, list)).contains("无法获取数据！原因:服务器忙"));
    }

    @Test
    public void theSplashLeavesTheScreenFreeForThreeSecondsThenOpensTheBlankScreen() {
        long start = System.currentTimeMillis();
        PreLoadingActivity splash = Robolectric.buildActivity(PreLoadingActivity.class).setup().get();
        // Setting up the splash must return quickly, in under 2.5 seconds of real time, instead of
        // blocking for its delay.
        assertTrue(System.currentTimeMillis() - start < 2500);
        // At 2.9 seconds of looper time nothing has started; 200 ms more, 3.1 seconds in all,
        // passes the delay and starts WhiteActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(WhiteActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Each of these plain screens must build through setup and have a content view.
        for (Class<? extends Activity> blank : List.of(WhiteActivity.class, NullActivity.class, ImShopActivity.class, TestActivity.class)) {
            assertNotNull(Robolectric.buildActivity(blank).setup().get().findViewById(android.R.id.content));
        }
    }

    @Test
    public void weChatsEntryShowsItsMessageOrRelaunchesTheAppAndYixinsEntryCloses() {
        // Command type 4 with an extInfo text shows that text as a toast and finishes the entry
        // screen.
        Intent show = new Intent().putExtra("_wxapi_command_type", 4).putExtra("_wxappextendobject_extInfo", "来自话说的分享");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, show).setup().get();
        assertEquals("来自话说的分享", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // Command type 3 starts MainActivity instead, while YXEntryActivity finishes as soon as it
        // is built.
        entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("_wxapi_command_type", 3)).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(YXEntryActivity.class).setup().get().isFinishing());
    }
}
