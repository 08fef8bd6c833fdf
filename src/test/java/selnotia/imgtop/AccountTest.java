/*
 * Robolectric tests that drive the account screens as a user would, typing into fields and tapping
 * buttons, against an AppServer started before each test and stopped after it. Results are checked
 * on both sides: rows in the server's store tables (users, sessions, sms_codes), and what the app
 * kept in AppPrefs and LocalDb. Replies arrive asynchronously, so each step waits with waitUntil
 * for a visible outcome, such as the screen finishing or a result view appearing, before
 * asserting. Helpers open screens only once a session id exists, fill views by id, find views by
 * their shown text and look up store rows.
 */
package selnotia.imgtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnotia.imgtop.TestServer.texts;
import static selnotia.imgtop.TestServer.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.activity.RegisterActivity;
import com.eltevio.dgc.util.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowToast;

import selnotia.basic.ImShopActivity;
import selnotia.basic.UserFindPwdActivity;
import selnotia.basic.UserInfoActivity;
import selnotia.basic.UserLoginActivity;
import selnotia.basic.UserRegistActivity;
import selnotia.db.LocalDb;
import selnotia.util.HashUtil;
import server.AppServer;

/**
 * The account screens: login, the phone check with an SMS code and register, find password, and the
 * profile and password; each against the stand-in server, with the login kept in the one store.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Assigned in setUp; tests read its store tables and override its routes through it.
     */
    private AppServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() takes the activity through create, start and resume before the wait, so a test never
     * acts on a screen before the device holds a session id.
     */
    private <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
        waitUntil(() -> AppPrefs.getInstance().getSid() != null);// the device's session
        return activity;
    }

    /**
     * Casting to TextView covers EditText fields too; a wrong id fails with an exception rather
     * than passing quietly.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Linear scan returning the first row whose key column equals value, or null; value must not
     * be null, and rows lacking the key never match.
     */
    private Map<String, Object> row(String table, String key, Object value) {
        for (Map<String, Object> row : server.store().table(table)) {
            if (value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    /** the first view under root that shows the text */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Asserts the most recent dialog is showing; returns null when no view in it shows the text,
     * so a click on the result fails the test with a NullPointerException.
     */
    static View dialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return withText(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Waits for either outcome, finishing on success or load_result shown on failure, so callers
     * assert which one happened.
     */
    private UserLoginActivity login(String phone, String pwd) throws InterruptedException {
        UserLoginActivity login = open(UserLoginActivity.class);
        type(login, R.id.phone, phone);
        type(login, R.id.pwd, pwd);
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> login.isFinishing() || login.findViewById(R.id.load_result).getVisibility() == View.VISIBLE);
        return login;
    }

    @Test
    public void loginKeepsTheUserAndASessionInTheOneStore() throws Exception {
        // The user the test server knows as udid 9001, named 小李, logs in with the right password.
        UserLoginActivity login = login("13800000001", "123456");

        assertTrue(login.isFinishing());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("login_success", false));
        AppPrefs prefs = AppPrefs.getInstance();
        LocalDb db = new LocalDb(app);
        assertEquals("9001", prefs.getUdid());
        // The udid is kept twice, in AppPrefs and in LocalDb under login_phone, and both must
        // agree.
        assertEquals("9001", db.getValue("login_phone"));
        assertEquals("小李", prefs.getUserName());
        assertEquals("小李", db.getValue("user-name"));
        assertEquals("13800000001", prefs.getPhoneNum());
        assertEquals("img4", prefs.getUserImgId());
        // The device's safe_md5 must equal the value in the user's store row.
        assertEquals(row("users", "phone_uid", "9001").get("safe_md5"), prefs.getSafeMd5());
        // The session id the device now holds must belong to a session row bound to the same udid.
        assertEquals("9001", row("sessions", "session_id", prefs.getSid()).get("udid"));

        // the next screen keeps the user's udid and session: get_sessionid knows the user's pair
        ImShopActivity next = open(ImShopActivity.class);
        assertEquals("9001", next.udid);
        // Clearing the session makes the next open() wait until a new one is stored; that new row
        // must again carry udid 9001.
        AppPrefs.getInstance().setSid(null);
        open(ImShopActivity.class);
        assertEquals("9001", row("sessions", "session_id", prefs.getSid()).get("udid"));
    }

    @Test
    public void wrongPasswordIsRefusedAndTheDeviceStaysLoggedOut() throws Exception {
        UserLoginActivity login = login("13800000001", "654321");

        // A refused login keeps the screen open and leaves neither the name nor udid 9001 on the
        // device.
        assertFalse(login.isFinishing());
        assertTrue(texts(login.findViewById(R.id.load_result)).get(0).startsWith("登录失败！原因:帐号或密码错误"));
        assertNull(AppPrefs.getInstance().getUserName());
        assertNotEquals("9001", AppPrefs.getInstance().getUdid());
    }

    @Test
    public void emptyAccountOrShortPasswordIsRefusedBeforeAnyRequest() throws Exception {
        UserLoginActivity login = open(UserLoginActivity.class);
        // Counted after open(), which has already obtained the device session, so any later growth
        // would mean a request went out.
        int sessions = server.store().table("sessions").size();
        login.findViewById(R.id.login_btn).performClick();
        // With both fields empty, the first check to fail is the account format.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("输入的帐号格式不正确，须为1位以上的字符！", shadowOf(alert).getMessage().toString());

        type(login, R.id.phone, "13800000001");
        // A three-character password passes the account check but fails the password check.
        type(login, R.id.pwd, "123");
        login.findViewById(R.id.login_btn).performClick();
        alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("密码格式不正确！", shadowOf(alert).getMessage().toString());
        // The loading view never appeared, and the session count is unchanged.
        assertEquals(View.GONE, login.findViewById(R.id.loading).getVisibility());
        assertEquals(sessions, server.store().table("sessions").size());
    }

    /** RegisterActivity's phone field and its send-code button, code field and next button */
    private static EditText[] registerFields(RegisterActivity register) {
        // Walks the layout by child index: the content's first child, its child 1 as the phone row
        // with the phone field first, and its child 2 as the code field; reordering that layout
        // breaks this helper.
        LinearLayout root = (LinearLayout) ((ViewGroup) register.findViewById(android.R.id.content)).getChildAt(0);
        LinearLayout phoneRow = (LinearLayout) root.getChildAt(1);
        return new EditText[] {(EditText) phoneRow.getChildAt(0), (EditText) root.getChildAt(2)};
    }

    private String sendCode(RegisterActivity register, String phone) throws InterruptedException {
        registerFields(register)[0].setText(phone);
        // Found by its label, which later turns into a countdown ending in 秒.
        Button send = (Button) withText(register.getWindow().getDecorView(), "获取验证码");
        send.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The expected text groups the number as 3-4-4 and is fixed to 13800000009, so callers
        // must pass that phone.
        TextView message = (TextView) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "我们将发送验证码短信到这个号码：\n138 0000 0009");
        assertNotNull(message);
        dialogButton("确定").performClick();
        // Waits for both the stored code and the countdown label before checking that the button
        // is disabled.
        waitUntil(() -> row("sms_codes", "phone", phone) != null && send.getText().toString().endsWith("秒"));
        assertFalse(send.isClickable());
        // The code is read back from the server's store instead of from an SMS.
        return (String) row("sms_codes", "phone", phone).get("code");
    }

    @Test
    public void newUserChecksThePhoneWithAnSmsCodeThenRegistersAndIsLoggedIn() throws Exception {
        UserLoginActivity login = open(UserLoginActivity.class);
        // Each later screen is built from the intent the previous one started, so the chain login,
        // RegisterActivity, UserRegistActivity is followed as the app links it.
        login.findViewById(R.id.regist_btn).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        String code = sendCode(register, "13800000009");
        registerFields(register)[1].setText(code);
        // With the right code, 下一步 finishes RegisterActivity and starts UserRegistActivity.
        withText(register.getWindow().getDecorView(), "下一步").performClick();
        waitUntil(register::isFinishing);
        next = shadowOf(register).getNextStartedActivity();
        assertEquals(UserRegistActivity.class.getName(), next.getComponent().getClassName());

        UserRegistActivity regist = Robolectric.buildActivity(UserRegistActivity.class, next).setup().get();
        type(regist, R.id.phone, "13800000009");
        type(regist, R.id.name, "新邻居");
        type(regist, R.id.pwd1, "abc12345");
        type(regist, R.id.pwd2, "abc12345");
        regist.findViewById(R.id.regist_btn).performClick();
        waitUntil(regist::isFinishing);

        Map<String, Object> user = row("users", "phone", "13800000009");
        assertEquals("新邻居", user.get("name"));
        // The store holds HashUtil.hash of the password rather than its plain text.
        assertEquals(HashUtil.hash("abc12345"), user.get("pwd"));
        String uid = (String) user.get("phone_uid");
        AppPrefs prefs = AppPrefs.getInstance();
        // Registering also logs in: the new udid, name, phone, safe_md5 and a session bound to
        // that udid all land on the device.
        assertEquals(uid, prefs.getUdid());
        assertEquals(uid, new LocalDb(app).getValue("login_phone"));
        assertEquals("新邻居", prefs.getUserName());
        assertEquals("13800000009", prefs.getPhoneNum());
        assertEquals(user.get("safe_md5"), prefs.getSafeMd5());
        assertEquals(uid, row("sessions", "session_id", prefs.getSid()).get("udid"));
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongSmsCodeIsRefusedAndAnUncheckedPhoneCannotRegister() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code = sendCode(register, "13800000009");
        // Picks a code sure to differ from the real one: 111111 if the real one is 000000, else
        // 000000.
        registerFields(register)[1].setText(code.equals("000000") ? "111111" : "000000");
        withText(register.getWindow().getDecorView(), "下一步").performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());

        new LocalDb(app).setValue("gps_lng", "", "");// a stored position that is no number is taken as none
        new LocalDb(app).setValue("gps_lat", "", "");
        // Opened directly rather than from RegisterActivity's started intent; the server answers
        // that the phone must be verified first, and no user row is created.
        UserRegistActivity regist = open(UserRegistActivity.class);
        type(regist, R.id.phone, "13800000009");
        type(regist, R.id.name, "新邻居");
        type(regist, R.id.pwd1, "abc12345");
        type(regist, R.id.pwd2, "abc12345");
        regist.findViewById(R.id.regist_btn).performClick();
        waitUntil(() -> regist.findViewById(R.id.load_result).getVisibility() == View.VISIBLE);
        assertEquals("注册失败！原因：请先验证手机号码", texts(regist.findViewById(R.id.ret_info)).get(0));
        assertNull(row("users", "phone", "13800000009"));
    }

    /** taps 获取验证码 for a phone not registered and confirms the number; the button */
    private Button requestCode(RegisterActivity register, String phone) throws InterruptedException {
        registerFields(register)[0].setText(phone);
        Button send = (Button) withText(register.getWindow().getDecorView(), "获取验证码");
        send.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        dialogButton("确定").performClick();
        return send;
    }

    @Test
    public void theCodeRequestCarriesNoSecretKeyOfTheApp() throws Exception {
        // Synchronized because the route handler runs on the server's thread while the test thread
        // reads the list.
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        server.route("sms_send_code", r -> {
            // String concatenation renders a null value as "null", which is what the assertion
            // expects for s_secret_key.
            sent.add(r.get("phone") + " " + r.get("s_secret_key"));
            return AppServer.result(true, "验证码已发送");
        });
        requestCode(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "13800000009");
        waitUntil(() -> !sent.isEmpty());
        assertEquals(List.of("13800000009 null"), sent);
    }

    @Test
    public void anEmptyAnswerToTheCodeRequestIsSaidAndTheButtonWorksAgain() throws Exception {
        // The route answers with an empty body instead of JSON.
        server.route("sms_send_code", r -> "");
        Button send = requestCode(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "13800000009");
        waitUntil(() -> "数据解析异常，无法发送验证码".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed parse the button must be clickable again.
        assertTrue(send.isClickable());
    }

    @Test
    public void aRegisteredPhoneGetsNoCodeForRegistering() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // 13800000001 is the user who logs in successfully in the login tests.
        registerFields(register)[0].setText("13800000001");
        // No confirmation dialog is answered here; the refusal must arrive as a toast, and no code
        // row may appear.
        withText(register.getWindow().getDecorView(), "获取验证码").performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号码已被注册！", ShadowToast.getTextOfLatestToast());
        assertNull(row("sms_codes", "phone", "13800000001"));
    }

    @Test
    public void registerChecksItsInputs() throws Exception {
        UserRegistActivity regist = open(UserRegistActivity.class);
        // Seven digits fail the phone format check before any other field is looked at.
        type(regist, R.id.phone, "1380000");
        regist.findViewById(R.id.regist_btn).performClick();
        assertEquals("手机号码格式错误！", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.phone, "13800000009");
        type(regist, R.id.name, "新邻居");
        type(regist, R.id.pwd1, "abc12345");
        // Passwords differing only in the last character must be caught on the device, with the
        // loading view left hidden.
        type(regist, R.id.pwd2, "abc12346");
        regist.findViewById(R.id.regist_btn).performClick();
        assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, regist.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void findPasswordSendsAnSmsThenSetsTheNewPassword() throws Exception {
        UserLoginActivity login = open(UserLoginActivity.class);
        login.findViewById(R.id.find_pwd).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        UserFindPwdActivity find = Robolectric.buildActivity(UserFindPwdActivity.class, next).setup().get();
        type(find, R.id.phone, "13800000002");
        type(find, R.id.pwd, "newpass1");

        // The server refuses, and its reason is shown in ret_info.
        find.findViewById(R.id.mod_btn).performClick();// no SMS yet
        waitUntil(() -> find.findViewById(R.id.load_result).getVisibility() == View.VISIBLE);
        assertEquals("改密失败！原因:请先发送验证短信", texts(find.findViewById(R.id.ret_info)).get(0));

        find.findViewById(R.id.send_msg_btn).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        dialogButton("确定").performClick();
        // The test types no code; the second tap comes once an sms_codes row exists for the phone.
        waitUntil(() -> row("sms_codes", "phone", "13800000002") != null);

        find.findViewById(R.id.mod_btn).performClick();
        waitUntil(find::isFinishing);
        assertEquals("改密成功！", ShadowToast.getTextOfLatestToast());
        // Checked in the store as a hash, then end to end by logging in with the new password.
        assertEquals(HashUtil.hash("newpass1"), row("users", "phone", "13800000002").get("pwd"));
        assertTrue(login("13800000002", "newpass1").isFinishing());
    }

    @Test
    public void findPasswordRefusesAnUnknownPhone() throws Exception {
        UserFindPwdActivity find = open(UserFindPwdActivity.class);
        type(find, R.id.phone, "13800000009");
        find.findViewById(R.id.send_msg_btn).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该手机号码尚未注册", ShadowToast.getTextOfLatestToast());
        assertNull(row("sms_codes", "phone", "13800000009"));
    }

    @Test
    public void profileAndPasswordChangeOnTheServerAndInTheStore() throws Exception {
        // Logs in as udid 9003 so that UserInfoActivity opens with that user's name filled in.
        login("13800000003", "123456");
        UserInfoActivity info = open(UserInfoActivity.class);
        assertEquals("老王", ((EditText) info.findViewById(R.id.name)).getText().toString());
        type(info, R.id.name, "王师傅");
        info.findViewById(R.id.mod_info_btn).performClick();
        // The rename is done once the device's stored name changes; the store row must then match.
        waitUntil(() -> "王师傅".equals(AppPrefs.getInstance().getUserName()));
        assertEquals("王师傅", row("users", "phone_uid", "9003").get("name"));

        // A wrong old password is refused with its reason, while the new password fields stay
        // filled for the retry.
        type(info, R.id.old_pwd, "wrong1");
        type(info, R.id.new_pwd1, "secret99");
        type(info, R.id.new_pwd2, "secret99");
        info.findViewById(R.id.mod_pwd_btn).performClick();
        waitUntil(() -> info.findViewById(R.id.load_result).getVisibility() == View.VISIBLE);
        assertEquals("修改密码失败！原因：原密码错误", texts(info.findViewById(R.id.ret_info)).get(0));

        // Only the old password is corrected; the retry reuses the new ones typed above, and
        // success shows as the stored hash changing.
        type(info, R.id.old_pwd, "123456");
        info.findViewById(R.id.mod_pwd_btn).performClick();
        waitUntil(() -> HashUtil.hash("secret99").equals(row("users", "phone_uid", "9003").get("pwd")));
    }
}
